/*
 * Parses a JSON chart response whose "activityData" array holds one object per day into an
 * ActivityData array, in response order. If a user is given, that user's daily activity data is
 * stamped with today's date and appended last. While each entry is built, the caller's
 * chartRangeBest is raised in place to the running maximum of each metric, so after the call it
 * holds the best values across the returned entries. When a sleep map keyed by local-midnight
 * milliseconds is given, each entry receives its day's sleep minutes and the sleep maximum is
 * tracked as well.
 */
package com.briratec.app.android.charts;

import android.support.v4.util.LongSparseArray;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChartResponseParser {

    /**
     * chartRangeBest must be non-null because it is read and written for every entry. A
     * JSONException is thrown if the response is not an object or lacks the "activityData" array.
     * An empty array with a null user gives an empty result.
     */
    public static ActivityData[] parseChartResponses(final String response, final ActivityData chartRangeBest,
                                                     final User me, final LongSparseArray<Integer> sleepMinutesMap) throws JSONException {
        final JSONObject object = new JSONObject(response);
        final JSONArray chartArray = object.getJSONArray("activityData");
        final ArrayList<ActivityData> history = new ArrayList<>();
        for (int i = 0; i < chartArray.length(); i++) {
            final JSONObject rawData = chartArray.getJSONObject(i);
            final ActivityData ad = new ActivityData(rawData);
            checkAgainstBests(ad, chartRangeBest);
            injectSleepDataIntoActivityData(ad, chartRangeBest, sleepMinutesMap);
            history.add(ad);
        }

        if (me != null) {
            // The date is set on whatever object getActivityData returns, so that object itself
            // carries today's date afterwards.
            final ActivityData activityData = me.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
            // Today's entry is stamped with the current date
            activityData.setActivityDate(DateUtil.getCurrentDateAsString());
            checkAgainstBests(activityData, chartRangeBest);
            injectSleepDataIntoActivityData(activityData, chartRangeBest, sleepMinutesMap);
            history.add(activityData);
        }

        return history.toArray(new ActivityData[history.size()]);
    }

    /**
     * Each metric is compared on its own with a strict greater-than, so ties leave the best
     * unchanged, and the bests can come from different days.
     */
    private static void checkAgainstBests(final ActivityData ad, final ActivityData chartRangeBest) {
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
     * The entry's date string is parsed as yyyy-MM-dd and normalised to that day's local midnight
     * in milliseconds. That value must equal a map key exactly for a match.
     */
    private static void injectSleepDataIntoActivityData(final ActivityData ad, final ActivityData chartRangeBest,
                                                        final LongSparseArray<Integer> sleepMinutesMap) {
        if (sleepMinutesMap != null) {
            final long time = getDateNoTimeFromDate(getDateFromString(ad.getActivityDate())).getTime();
            final Integer sleepTime = sleepMinutesMap.get(time);
            // A missing key sets 0 rather than keeping any earlier value, so every entry gets
            // overwritten when a map is given.
            ad.setSleepMinutes(sleepTime != null ? sleepTime : 0);
            if (ad.getSleepMinutes() > chartRangeBest.getSleepMinutes()) {
                chartRangeBest.setSleepMinutes(ad.getSleepMinutes());
            }
        }
    }

    /**
     * Formatting and then re-parsing with a date-only pattern drops the time of day, giving local
     * midnight of the same day. A parse failure is logged to the crash reporter and returns null.
     */
    private static Date getDateNoTimeFromDate(final Date date) {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        final Date parsed;

        try {
            final String formatted = dateFormatter.format(date);
            parsed = dateFormatter.parse(formatted);
        } catch (ParseException e) {
            Crashlytics.getInstance().core.logException(e);
            return null;
        }

        return parsed;
    }

    /**
     * A new formatter is made per call. Parse failures are logged and return null.
     */
    private static Date getDateFromString(final String date) {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date parsed;
        try {
            parsed = dateFormatter.parse(date);
        } catch (ParseException e) {
            Crashlytics.getInstance().core.logException(e);
            return null;
        }
        return parsed;
    }

}
