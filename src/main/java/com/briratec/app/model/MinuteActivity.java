/*
 * MinuteActivity is a bucket of activity totals for a single minute. updateActivityCounts adds
 * deltas to the counters. timeCount identifies the minute so that callers can tell when to start a
 * new bucket.
 */
package com.briratec.app.model;

import java.io.Serializable;

public class MinuteActivity implements Serializable {
    int walkCount = 0;
    int runCount = 0;
    int stairCount = 0;

    double activitySeconds = 0;
    double calories = 0;
    double distance = 0;

    boolean pebble = false;

    /**
     * Whole minutes since the Unix epoch: milliseconds divided by 60000, rounded down.
     */
    long timeCount = System.currentTimeMillis()/60000;

    /**
     * Adds to the running totals and never resets them. A new minute needs a new instance.
     */
    public void updateActivityCounts(int walking, int running, int stairs, double activityTime, double calories,
                                     double distance) {

        this.walkCount += walking;
        this.runCount += running;
        this.stairCount += stairs;

        this.activitySeconds += activityTime;
        this.calories += calories;
        this.distance += distance;


    }

    public long getTimeCount() {
        return timeCount;
    }

    public void setTimeCount(long timeCount) {
        this.timeCount = timeCount;
    }

    public boolean isPebble() {
        return pebble;
    }

    public void setPebble(boolean pebble) {
        this.pebble = pebble;
    }

    public int getWalkCount() {
        return walkCount;
    }

    public void setWalkCount(int walkCount) {
        this.walkCount = walkCount;
    }
}
