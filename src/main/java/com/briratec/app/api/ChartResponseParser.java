/*
 * Turns the converted "activityData" array into ActivityData objects for a chart. Along the way it
 * keeps chartRangeBest as the running per-field maximum over every returned day and fills in sleep
 * minutes from a map keyed by each day's midnight time. When a user is given, today's server entry
 * is dropped and replaced by the user's live daily motion data, which is added last. The result
 * therefore holds the server days in response order, followed by today.
 */
package com.briratec.app.api;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChartResponseParser {
    private static final String TAG = "ChartResponseParser";
    /**
     * Shared by all calls; parses and formats day strings in the device's default locale and time
     * zone.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    static ActivityData[] parseChartResponses(String responseBodyString, ActivityData chartRangeBest, User me,
                                              LongSparseArray<Integer> sleepMinutesMap) throws JSONException {
        JSONArray chartArray = new JSONObject(responseBodyString).getJSONArray("activityData");
        final ArrayList<ActivityData> history = new ArrayList<>();
        String currentDateAsString = DateUtil.getCurrentDateAsString();

        for (int i = 0; i < chartArray.length(); i++) {
            JSONObject rawData = chartArray.getJSONObject(i);
            ActivityData ad = new ActivityData(rawData);
            // With me null, every entry is kept, today's included.
            if (me == null || !currentDateAsString.equals(ad.getActivityDate())) {
                checkAgainstBests(ad, chartRangeBest);
                injectSleepDataIntoActivityData(ad, chartRangeBest, sleepMinutesMap);
                history.add(ad);
            }
        }

        // Today's entry is taken from the user's live motion state instead of the
        // server response, so the user always sees the most up to date values.
        if (me != null) {
            ActivityData activityData = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
            activityData.setActivityDate(DateUtil.getCurrentDateAsString());
            checkAgainstBests(activityData, chartRangeBest);
            injectSleepDataIntoActivityData(activityData, chartRangeBest, sleepMinutesMap);
            history.add(activityData);
        }

        return history.toArray(new ActivityData[history.size()]);
    }

    /**
     * Raises each field of chartRangeBest to ad's value when ad's is larger, so the best fields
     * can come from different days: 5000 steps with distance 2.0 on one day and 3000 steps with
     * 4.0 on another leave 5000 steps and 4.0. The step count is stored through setWalkCount.
     */
    private static void checkAgainstBests(ActivityData ad, ActivityData chartRangeBest) {

        if (ad.getStepCount() > chartRangeBest.getStepCount()) {
            chartRangeBest.setWalkCount(ad.getStepCount());
        }

        if (ad.getDistance() > chartRangeBest.getDistance()) {
            chartRangeBest.setDistance(ad.getDistance());
        }

        if (ad.getCalories() > chartRangeBest.getCalories()) {
            chartRangeBest.setCalories(ad.getCalories());
        }

        if (ad.getActivitySeconds() > chartRangeBest.getActivitySeconds()) {
            chartRangeBest.setActivitySeconds(ad.getActivitySeconds());
        }

        if (ad.getStairCount() > chartRangeBest.getStairCount()) {
            chartRangeBest.setStairCount(ad.getStairCount());
        }
    }

    /**
     * Looks up sleep minutes by the millisecond time of the entry's local midnight, uses 0 when
     * the map has no entry, and raises the best sleep value. Returns early when the map is null or
     * the date cannot be parsed, leaving the entry's sleep minutes as they were.
     */
    private static void injectSleepDataIntoActivityData(ActivityData ad,
                                                        ActivityData chartRangeBest, LongSparseArray<Integer> sleepMinutesMap) {

        Date date = getDateFromString(ad.getActivityDate());
        if (sleepMinutesMap == null || date == null) {
            return;
        }

        Date dateNo = getDateFromString(ad.getActivityDate());
        if (dateNo != null) {
            Date dateNoTime = getDateNoTimeFromDate(dateNo);
            assert dateNoTime != null;
            long time = dateNoTime.getTime();
            Integer sleepTime = sleepMinutesMap.get(time);
            ad.setSleepMinutes(sleepTime != null ? sleepTime : 0);
            if (ad.getSleepMinutes() > chartRangeBest.getSleepMinutes()) {
                chartRangeBest.setSleepMinutes(ad.getSleepMinutes());
            }
        }
    }

    /**
     * Formatting to yyyy-MM-dd and parsing back drops any time of day, giving local midnight; if
     * that parse fails, the error is logged and null is returned.
     */
    private static Date getDateNoTimeFromDate(Date date) {
        Date date1;
        try {
            String string = dateFormatter.format(date);
            date1 = dateFormatter.parse(string);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
            date1 = null;
        }
        return date1;
    }

    /**
     * Returns null instead of throwing when the string is not a yyyy-MM-dd date, and logs the
     * error.
     */
    private static Date getDateFromString(String dateString) {
        Date date;
        try {
            date = dateFormatter.parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
            date = null;
        }
        return date;
    }
}
