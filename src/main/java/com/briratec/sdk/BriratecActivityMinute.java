package com.briratec.sdk;

import android.util.Log;

import java.util.Calendar;

/**
 * Holds either epoch milliseconds or a BriratecDateTime, and computes the other lazily on first
 * request.
 */
public class BriratecActivityMinute {
	private BriratecActivityData activityData;
	/**
	 * -1 means unset; this value is also a valid instant, one millisecond before the epoch.
	 */
	private long time = -1; //Unix
	private BriratecDateTime utcTime;
	/**
	 * Fixed at -1 and never assigned anywhere else.
	 */
	private final int cumulativeIndex = -1;
	private static final String TAG = "BriratecActivityMinute";

	@SuppressWarnings("unused")
	private BriratecActivityMinute() { }
	
	public BriratecActivityMinute(long msSinceEpoch, BriratecActivityData briratecActivityData) {
		this.time = msSinceEpoch;
		this.activityData = briratecActivityData;
        Log.v(TAG, "created activityMinute with time " + time);
	}
	
	public long getTime(){
		if ((time == -1) && (utcTime != null)) {
			Calendar c = Calendar.getInstance();
			// Calendar months are 0-based while BriratecDateTime months are 1-based. The default
			// time zone is used, and milliseconds are left at their current value.
			c.set(utcTime.getYear(), utcTime.getMonth()-1, utcTime.getDay(), utcTime.getHour(), utcTime.getMin(), 0);
			time = c.getTimeInMillis();
		}		
		return time;
	}
	
	public BriratecDateTime getUtcTime(){
		if (utcTime == null && time != -1) utcFromMS();
		return utcTime;
	}
	
	private void utcFromMS(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		this.utcTime = new BriratecDateTime(
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH)+1, 
				c.get(Calendar.DAY_OF_MONTH), 
				c.get(Calendar.HOUR_OF_DAY), 
				c.get(Calendar.MINUTE));
	}

	public int getCumulativeIndex() {
		return cumulativeIndex;
	}

	public BriratecActivityData getData() {
		return activityData;
	}
	
	@Override
	public String toString(){
		if (utcTime == null) {
			if (time != -1) utcFromMS();
			else Log.e(TAG, "Activity minute has no data");
		}
		// If both time and utcTime are unset, utcTime stays null and this line throws a
		// NullPointerException.
		return utcTime.toString() + " (Idx: " + cumulativeIndex + ") " + activityData.toString(); 
	}
 
}
