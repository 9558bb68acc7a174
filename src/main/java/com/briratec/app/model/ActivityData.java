/*
 * Holds one day's walk, run and stair counts, activity seconds, calories and distance, and
 * converts them between the SDK activity type, an incoming JSON object and two outgoing JSON
 * shapes. Counts can be overwritten through setActivityData and the setters, added to through
 * updateActivityCounts, or zeroed through resetActivity. Setting the date string, either through
 * setActivityDate or the "activityDate" JSON key, runs extractDateValues, which fills the epoch
 * time and the display strings. Until a date is set, those derived fields stay null or zero.
 */
package com.briratec.app.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.util.DateUtil;
import com.briratec.sdk.BriratecActivityData;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object for one day's step counts, activity time, calories and distance, plus display
 * fields derived from activityDate; moves between the Briratec SDK type and JSON.
 */
public class ActivityData implements Serializable {
    private static final String TAG = "model.ActivityData";

    /**
     * The walk, run and stair counts are summed by getStepCount. They are protected, so subclasses
     * can read and change them directly.
     */
    protected int walkCount;
    protected int runCount;
    protected int stairCount;
    protected double activitySeconds;
    protected double calories;
    protected double distance;
    /**
     * Holds a "yyyy-MM-dd" string. dateTime, dayOfWeek, dayOfMonth, monthOfYear and
     * numberMonthOfYear are written only by extractDateValues, which parses this field.
     */
    private String activityDate;
    private long dateTime;
    /**
     * getBasicJSONObject writes its own literal for "dataVersion" rather than this field, so this
     * value travels only through its getter and setter and Java serialization.
     */
    private String dataVersion = AndroidConstants.ACTIVITY_DATA_VERSION;
    private String dayOfWeek;
    private String dayOfMonth;
    private String monthOfYear;
    private String numberMonthOfYear;
    /**
     * Written out by getActivityDataJSONObject but not read by the JSON constructor, and not
     * carried by copyActivityData.
     */
    private boolean fullDay;
    /**
     * Not part of any JSON output, copy or reset.
     */
    private int sleepMinutes;

    /**
     * Zeroes only the six counters; the date fields stay null or zero until a date is set.
     */
    public ActivityData() {
        walkCount = 0;
        runCount = 0;
        stairCount = 0;
        activitySeconds = 0;
        calories = 0;
        distance = 0;
    }

    public ActivityData(int walkingIn, int runningIn, int stairsIn,
                        double activityTimeIn, double caloriesIn, double distanceIn) {
        walkCount = walkingIn;
        runCount = runningIn;
        stairCount = stairsIn;
        activitySeconds = activityTimeIn;
        calories = caloriesIn;
        distance = distanceIn;
    }

    /**
     * The SDK's walking, running and stairs values are cast to int, which drops any fraction.
     * Distance is taken from the miles getter.
     */
    public ActivityData(BriratecActivityData activityData) {
        walkCount = (int) activityData.getWalking();
        runCount = (int) activityData.getRunning();
        stairCount = (int) activityData.getStairs();
        activitySeconds = activityData.getActivitySeconds();
        calories = activityData.getCalories();
        distance = activityData.getDistanceMiles();
    }

    /**
     * The copy carries only the six counters; the date, fullDay, sleepMinutes and dataVersion are
     * not copied.
     */
    public ActivityData copyActivityData() {
        return new ActivityData(walkCount, runCount, stairCount, activitySeconds, calories, distance);
    }

    /**
     * Overwrites every counter, unlike updateActivityCounts, which adds to them.
     */
    public void setActivityData(int walkingIn, int runningIn, int stairsIn,
                                double activityTimeIn, double caloriesIn, double distanceIn) {
        walkCount = walkingIn;
        runCount = runningIn;
        stairCount = stairsIn;
        activitySeconds = activityTimeIn;
        calories = caloriesIn;
        distance = distanceIn;
    }

    /**
     * Every key is optional, and a missing key keeps the zero set by this(). Keys are read in a
     * fixed order, so a JSONException on one key skips all keys after it; for example, a bad
     * "calories" value leaves distance, date and activitySeconds at their defaults.
     */
    public ActivityData(JSONObject rawActivityData) {
        this();
        try {
            if(rawActivityData.has("runCount"))
                runCount = rawActivityData.getInt("runCount");
            if(rawActivityData.has("walkCount"))
                walkCount = rawActivityData.getInt("walkCount");
            if(rawActivityData.has("stairCount"))
                stairCount = rawActivityData.getInt("stairCount");
            if(rawActivityData.has("calories"))
                calories = rawActivityData.getInt("calories");
            if(rawActivityData.has("distance"))
                distance = rawActivityData.getDouble("distance");
            if(rawActivityData.has("activityDate")) {
                activityDate = rawActivityData.getString("activityDate");
                extractDateValues();
            }
            if(rawActivityData.has("activitySeconds"))
                activitySeconds = rawActivityData.getInt("activitySeconds");
        }
        catch(JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Parses activityDate and derives the display values from it. Day 05 gives dayOfMonth "5" with
     * no leading zero; month 03 gives monthOfYear "Mar" and numberMonthOfYear "3". On a
     * ParseException, every derived field keeps its previous value.
     */
    private void extractDateValues() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat weekdayStringFormat = new SimpleDateFormat("EEE", Locale.US);                  // This pattern causes the abbreviated day of the week to be displayed, instead of the full name.
        SimpleDateFormat monthTextStringFormat = new SimpleDateFormat("MMM", Locale.US);                // This pattern causes the abbreviated month to be displayed, instead of the full name.
        Calendar calendar = new GregorianCalendar();
        try {
            Date date = dateFormatter.parse(activityDate);
            calendar.setTime(date);
            // The parser and calendar use the device's default time zone, so this is local
            // midnight of that day in epoch milliseconds.
            dateTime = calendar.getTimeInMillis();
            dayOfWeek = weekdayStringFormat.format(date);
            dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

            monthOfYear = monthTextStringFormat.format(date);
            numberMonthOfYear = String.valueOf(calendar.get(Calendar.MONTH) + 1);       // In Java, January is Month 0
        } catch (ParseException e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    public String getNumberMonthOfYear() {
        return numberMonthOfYear;
    }

    public String getMonthOfYear() {
        return monthOfYear;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Parses the string again on each call instead of reusing dateTime, and passes a
     * ParseException to the caller.
     */
    public Date getActivityDateObject() throws ParseException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormatter.parse(activityDate);
    }

    /**
     * Adds the deltas to the current totals, so calling it twice with the same arguments counts
     * them twice.
     */
    public void updateActivityCounts(int walkingIn, int runningIn, int stairsIn,
                                     double activityTimeIn, double caloriesIn, double distanceIn) {
        walkCount += walkingIn;
        runCount += runningIn;
        stairCount += stairsIn;
        activitySeconds += activityTimeIn;
        calories += caloriesIn;
        distance += distanceIn;
    }

    /**
     * Clears only the counters; the date, fullDay and sleepMinutes are kept.
     */
    public void resetActivity() {
        walkCount = 0;
        runCount = 0;
        stairCount = 0;
        activitySeconds = 0;
        calories = 0;
        distance = 0;
    }

    public int getStepCount() {
        return runCount + walkCount + stairCount;
    }

    public boolean isFullDay() {
        return fullDay;
    }

    public void setFullDay(boolean fullDay) {
        this.fullDay = fullDay;
    }

    public int getWalkCount() {
        return walkCount;
    }

    public void setWalkCount(int walkingIn) {
        this.walkCount = walkingIn;
    }

    public int getRunCount() {
        return runCount;
    }

    public void setRunCount(int runIn) {
        this.runCount = runIn;
    }

    public int getStairCount() {
        return stairCount;
    }

    public void setStairCount(int stairIn) {
        this.stairCount = stairIn;
    }

    public double getActivitySeconds() {
        return activitySeconds;
    }

    public void setActivitySeconds(double activityTimeIn) {
        this.activitySeconds = activityTimeIn;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
        extractDateValues();
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getSleepMinutes() {
        return sleepMinutes;
    }

    public void setSleepMinutes(int sleepMinutes) {
        this.sleepMinutes = sleepMinutes;
    }

    /**
     * Builds the daily record: the shared counters plus the date, fullDay, and a timeCounter taken
     * from DateUtil.epochSec() at call time. Two calls on the same object can therefore produce
     * different timeCounter values.
     */
    public JSONObject getActivityDataJSONObject() throws JSONException {
        JSONObject jsonObject = getBasicJSONObject();

        jsonObject.put("activityDate", activityDate);
        jsonObject.put("fullDay", fullDay);
        jsonObject.put("timeCounter", DateUtil.epochSec());

        return jsonObject;
    }

    /**
     * Builds the per-minute form. It uses the caller's timeCounter and a fixed boolean flag, and
     * it has no activityDate or fullDay.
     */
    public JSONObject getMinuteActivityJSONObject(long timeCounter) throws JSONException {
        JSONObject jsonObject = getBasicJSONObject();
        jsonObject.put("timeCounter", timeCounter);
        jsonObject.put("pebble", true);

        return jsonObject;
    }

    /**
     * Its count keys match those the JSON constructor reads, so the counters survive a round trip
     * (subject to the int reads noted there).
     */
    private JSONObject getBasicJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("calories", calories);
        jsonObject.put("dataVersion", "v1");
        jsonObject.put("distance", distance);
        jsonObject.put("activitySeconds", activitySeconds);
        jsonObject.put("runCount", runCount);
        jsonObject.put("walkCount", walkCount);
        jsonObject.put("stairCount", stairCount);

        return jsonObject;
    }

    public BriratecActivityData toSdkActivityData()
    {
        // Passes the counts in walk, stair, run order and casts activitySeconds to a long, which
        // drops fractional seconds.
        return new BriratecActivityData(walkCount, stairCount, runCount, (long)activitySeconds, distance, calories);
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    @Override
    public String toString() {
        // Labels walkCount as "walking", and leaves out the derived date fields, fullDay and
        // sleepMinutes.
        return "walking: " + walkCount +
               ", runCount: " + runCount +
               ", stairCount: " + stairCount +
               ", activitySeconds: " + activitySeconds +
               ", calories: " + calories +
               ", distance: " + distance +
               ", activityDate: " + activityDate;
    }
}
