/*
 * Bundles a timestamp, a cumulative activity total and an array of per-minute entries, all set by
 * the constructor and returned as-is by getters.
 */
package com.briratec.sdk;

public class BriratecCumulativeActivityData {
	@SuppressWarnings("unused")
	private BriratecCumulativeActivityData() {
	}

	public BriratecCumulativeActivityData(BriratecDateTime utc, BriratecActivityData cumulativeTotal,
			BriratecActivityMinute[] minutes) {
		this.utc = utc;
		this.cumulativeTotal = cumulativeTotal;
		this.minutes = minutes;
	}

	private BriratecDateTime utc;
	private BriratecActivityData cumulativeTotal;
	private BriratecActivityMinute[] minutes;

	public BriratecDateTime getUtc() {
		return utc;
	}

	public BriratecActivityData getCumulativeTotal() {
		return cumulativeTotal;
	}

	/**
	 * The array itself is returned, so changes a caller makes to its elements are seen here.
	 */
	public BriratecActivityMinute[] getMinutes() {
		return minutes;
	}
	
	/**
	 * The timestamp and total must be non-null here. A null minutes array prints " null", and each
	 * minute adds its time plus a comma, so two minutes give "...Mins:t1,t2,".
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(utc.toString()).append(" ").append(cumulativeTotal.toString()).append(" Mins:");
		if(minutes != null){			
			for(BriratecActivityMinute min: minutes){
				sb.append(min.getUtcTime().toString()).append(",");
			}
		}else sb.append(" null");
		return sb.toString();		
	}
}
