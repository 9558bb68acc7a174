/*
 * Immutable activity totals: three long counters, a seconds count and two double totals, all fixed
 * at construction and read back through getters, with toString joining them into one labeled line.
 */
package com.briratec.sdk;

public class BriratecActivityData {
	@SuppressWarnings("unused")
	private BriratecActivityData(){
		this.walking = 0;
		this.stairs = 0;
		this.running = 0;
		this.activitySeconds = 0;
		this.distanceMiles = 0;
		this.calories = 0;
	}

	public BriratecActivityData(long walking, long stairs, long running, long activitySeconds, double distanceMiles, double calories) {
		this.walking = walking;
		this.stairs = stairs;
		this.running = running;
		this.activitySeconds = activitySeconds;
		this.distanceMiles = distanceMiles;
		this.calories = calories;
	}

	private final long walking;
	private final long stairs;
	private final long running;
	private final long activitySeconds;
	private final double distanceMiles;
	private final double calories;

	public long getWalking() {
		return walking;
	}

	public long getStairs() {
		return stairs;
	}

	public long getRunning() {
		return running;
	}

	public long getActivitySeconds() {
		return activitySeconds;
	}

	public double getDistanceMiles() {
		return distanceMiles;
	}

	public double getCalories() {
		return calories;
	}
	
	@Override
	public String toString(){
		// For example, counts 10, 2 and 0, 300 seconds, 0.5 miles and 40.0 calories print as
		// "Walking:10 Stairs:2 Running:0 Seconds:300 Miles:0.5 Calories:40.0".
		return "Walking:" + walking + " Stairs:" + stairs + " Running:" + running + " Seconds:" + activitySeconds + " Miles:" + distanceMiles + " Calories:" + calories; 
	}
}
