/*
 * Motion is a container for activity snapshots: daily, weekly, all-time, personal best, best
 * weekly and daily average. It also holds an energy total, a list of earlier day totals and the
 * current per-minute bucket. The two accessor methods route each ActivityType to its field through
 * matching switches. newDay replaces only the daily snapshot. updateMinuteData rolls the minute
 * bucket over when the clock minute changes and then adds the new counts.
 */
package com.briratec.app.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Motion implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "Motion";

    public enum MotionType {
        MOTION_TYPE_STEPS, MOTION_TYPE_WALKING, MOTION_TYPE_RUNNING,
        MOTION_TYPE_STAIRS, MOTION_TYPE_SECONDS, MOTION_TYPE_DISTANCE, MOTION_TYPE_CALORIES, MOTION_TYPE_UNKNOWN,
        MOTION_TYPE_STATIONARY, MOTION_TYPE_CHEATING, MOTION_TYPE_CAR, MOTION_TYPE_STATIONARY_LOW_POWER
    }


    private ActivityData dailyActivity;
    private ActivityData weeklyActivity;
    private ActivityData totalActivity;
    private ActivityData bestActivity;
    private ActivityData bestWeeklyActivity;
    private ActivityData averageActivity;
    private Energy totalEnergy;

    private List<ActivityData> dayActivityTotals;
    private MinuteActivity minuteData;

    /**
     * Sets up the daily snapshot, the energy total and the minute bucket. The other snapshots stay
     * null until setActivityData fills them.
     */
    public Motion() {

        dailyActivity = new ActivityData();
        dailyActivity.setDataVersion(AndroidConstants.ACTIVITY_DATA_VERSION);
        dailyActivity.setActivityDate(DateUtil.getCurrentDateAsString());

        totalEnergy = new Energy();
        totalEnergy.setDataVersion(AndroidConstants.ACTIVITY_DATA_VERSION);

        minuteData = new MinuteActivity();
        minuteData.setTimeCount(System.currentTimeMillis() / 60000);

    }

    public enum ActivityType {
        ACTIVITY_TYPE_DAILY, ACTIVITY_TYPE_WEEKLY, ACTIVITY_TYPE_ALLTIME,
                ACTIVITY_TYPE_PERSONALBEST,ACTIVITY_TYPE_PERSONALBEST_WEEKLY,
                ACTIVITY_TYPE_DAILYAVERAGE

    }

    /**
     * Only the daily snapshot is built, and only when the key exists. The energy total and the
     * minute bucket stay null here, unlike with the no-argument constructor. If parsing fails, the
     * exception is logged and reported, and the daily snapshot stays null.
     */
    public Motion(JSONObject rawMotionState) {
        // convert backend json to model object
        if (rawMotionState.has("dailyActivity")) {
            try {
                dailyActivity = new ActivityData(rawMotionState.getJSONObject("dailyActivity"));
                dailyActivity.setDataVersion(AndroidConstants.ACTIVITY_DATA_VERSION);
                // The current date replaces whatever date came in the JSON.
                dailyActivity.setActivityDate(DateUtil.getCurrentDateAsString());
            } catch (JSONException e) {
                Log.e(TAG, "Exception in rawMotionState()", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    /**
     * Replaces the daily snapshot with an empty one stamped with the current date. The weekly,
     * all-time, best and average snapshots stay as they are.
     */
    public void newDay() {

        dailyActivity = new ActivityData();
        dailyActivity.setDataVersion(AndroidConstants.ACTIVITY_DATA_VERSION);
        dailyActivity.setActivityDate(DateUtil.getCurrentDateAsString());

    }

    public void setActivityData(ActivityData data, ActivityType type)
    {
        switch(type)
        {
            case ACTIVITY_TYPE_DAILY:
                this.dailyActivity = data;
                break;
            case ACTIVITY_TYPE_WEEKLY:
                this.weeklyActivity = data;
                break;
            case ACTIVITY_TYPE_ALLTIME:
                this.totalActivity = data;
                break;
            case ACTIVITY_TYPE_PERSONALBEST:
                this.bestActivity = data;
                break;
            case ACTIVITY_TYPE_PERSONALBEST_WEEKLY:
                this.bestWeeklyActivity = data;
                break;
            case ACTIVITY_TYPE_DAILYAVERAGE:
                this.averageActivity = data;
                break;
        }

    }

    public ActivityData getActivityData(Motion.ActivityType type)
    {
        // Any snapshot that has never been set is returned as null.
        ActivityData returnValue = null;

        switch(type)
        {
            case ACTIVITY_TYPE_DAILY:
                returnValue = this.dailyActivity;
                break;
            case ACTIVITY_TYPE_WEEKLY:
                returnValue = this.weeklyActivity;
                break;
            case ACTIVITY_TYPE_ALLTIME:
                returnValue = this.totalActivity;
                break;
            case ACTIVITY_TYPE_PERSONALBEST:
                returnValue = this.bestActivity;
                break;
            case ACTIVITY_TYPE_PERSONALBEST_WEEKLY:
                returnValue = this.bestWeeklyActivity;
                break;
            case ACTIVITY_TYPE_DAILYAVERAGE:
                returnValue = this.averageActivity;
                break;
        }

        return returnValue;
    }

    public void setEnergyData(Energy data)
    {
        this.totalEnergy = data;
    }

    public Energy getEnergyData()
    {
        return this.totalEnergy;
    }

    /**
     * On first use, the list is created empty and null is returned. An empty list also gives null.
     * Otherwise the live list itself is returned, so changes the caller makes to it change this
     * object.
     */
    public List<ActivityData> getPreviousActivityTotal() {

        if (this.dayActivityTotals == null) {
            dayActivityTotals = new ArrayList<ActivityData>();
            return null;
        } else if (this.dayActivityTotals.size() > 0) {
            return dayActivityTotals;
        }

        return null;
    }

    public void removePreviousActivityTotal() {

        if (this.dayActivityTotals != null) {
            this.dayActivityTotals.clear();
        }
    }

    /**
     * Removes the first number entries in iteration order. A number of zero or less removes
     * nothing, and a number larger than the list empties it.
     */
    public void removePreviousActivityTotal(int number) {

        if (this.dayActivityTotals != null) {

            Iterator<ActivityData> iterator = this.dayActivityTotals.iterator();
            int count = 0;
            while (iterator.hasNext() && count < number) {
                iterator.next();
                iterator.remove();
                count++;
            }

        }

    }

    public void updateMinuteData(int walking, int running, int stairs, double activityTime, double calories, double distance)
    {

        // Current whole minute since the epoch. For example, 90000 ms gives minute 1.
        long newTimeCount = System.currentTimeMillis()/60000;
        long oldTimeCount =  minuteData.getTimeCount();

        // A different minute means the old bucket is dropped after logging and a fresh one starts
        // at the new minute. Only the latest minute is ever kept.
        if (newTimeCount != oldTimeCount) {

            Log.i("Motion", "time new: " + newTimeCount + " old: " + oldTimeCount + " walking: " +  minuteData.getWalkCount());

            Log.i("Motion", "old minute data:" + minuteData);
            minuteData = new MinuteActivity();
            minuteData.setTimeCount(newTimeCount);

            Log.i("Motion", "new minute data:" + minuteData);

        }

        minuteData.updateActivityCounts(walking, running, stairs, activityTime, calories, distance);

    }

}
