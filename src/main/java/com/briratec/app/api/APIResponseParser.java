/*
 * Adapts server responses for charts and sleep into the JSON shapes other parsers read. Chart
 * entries under "data" are rewritten into an "activityData" array, which parseChartResponses
 * serializes and passes to ChartResponseParser. Sleep entries under "sleep" are regrouped into one
 * entry per calendar day, summing the minute totals of all logs on that day, with log times
 * brought to seconds. The social, chat, profile picture and search entry points do no parsing:
 * each one throws JSONException with a fixed message.
 */
package com.briratec.app.api;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.briratec.app.android.chat.ChatThreadsAdapter;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class APIResponseParser {

    /**
     * Converts the chart response and parses it into activity data
     */
    public static ActivityData[] parseChartResponses(String responseBodyString,
                                                     ActivityData chartRangeBest, User me,
                                                     LongSparseArray<Integer> sleepMinutesMap) throws JSONException {
        // The converted object is turned back into a string because ChartResponseParser takes a
        // string and parses it again. A response without a "data" array, or with an entry missing
        // date, steps, calories, distance or time, fails with JSONException before
        // ChartResponseParser runs.
        JSONObject convertedResponseBody = makeChartConversion(responseBodyString);
        return ChartResponseParser.parseChartResponses(convertedResponseBody.toString(),
                chartRangeBest, me, sleepMinutesMap);
    }

    /**
     * Converts a chart response into the format expected by the chart response parser
     *
     * @param responseBodyString chart response string
     * @return converted chart response string
     * @throws JSONException on parsing error
     */
    public static String convertChartResponse(String responseBodyString) throws JSONException {
        return makeChartConversion(responseBodyString).toString();
    }

    /**
     * Converts a sleep response into the format expected by the sleep response parser
     *
     * @param responseBodyString sleep response string
     * @return converted sleep response string
     * @throws JSONException on parsing error
     */
    public static String convertSleepChartResponse(String responseBodyString) throws JSONException {
        // The returned string is the whole input object, with only its "sleep" array replaced.
        return makeSleepChartConversion(responseBodyString).toString();
    }

    /**
     * Workhorse method for converting a chart response
     *
     * @param responseBodyString chart response string
     * @return JSONObject with the converted chart response
     * @throws JSONException on parsing error
     */
    private static JSONObject makeChartConversion(String responseBodyString) throws JSONException {
        // One output entry is made per input entry, in the same order; an empty "data" array gives
        // {"activityData":[]}.
        JSONArray activityDataConverted = new JSONArray();

        JSONObject responseObject = new JSONObject(responseBodyString);
        JSONArray activityArray = responseObject.getJSONArray("data");
        for (int i = 0; i < activityArray.length(); i++) {
            JSONObject activityObject = activityArray.getJSONObject(i);
            String date = activityObject.getString("date");
            // getInt and getDouble throw JSONException when a key is missing or not numeric, so
            // one bad entry fails the whole response.
            int steps = activityObject.getInt("steps");
            int calories = activityObject.getInt("calories");
            double distance = activityObject.getDouble("distance");
            double time = activityObject.getDouble("time");

            JSONObject jsonObject = new JSONObject();
            // Steps go to walkCount while runCount and stairCount are fixed at 0, so every step
            // counts as walking; fullDay is always true, and "time" becomes activitySeconds
            // unchanged. For example, steps 1200 and time 3600 give walkCount 1200, runCount 0 and
            // activitySeconds 3600.
            jsonObject.put("walkCount", steps);
            jsonObject.put("runCount", 0);
            jsonObject.put("stairCount", 0);
            jsonObject.put("fullDay", true);
            jsonObject.put("calories", calories);
            jsonObject.put("distance", distance);
            jsonObject.put("activitySeconds", time);
            jsonObject.put("activityDate", date);
            activityDataConverted.put(jsonObject);
        }

        JSONObject convertedObject = new JSONObject();
        convertedObject.put("activityData", activityDataConverted);

        return convertedObject;
    }

    /**
     * Workhorse method for converting a sleep response, grouping the logs per day
     *
     * @param responseBodyString sleep response string
     * @return JSONObject with the converted sleep response
     * @throws JSONException on parsing error
     */
    private static JSONObject makeSleepChartConversion(String responseBodyString) throws JSONException {
        // The parsed object is edited and returned, so top-level fields other than "sleep" pass
        // through unchanged.
        JSONObject jsonObject = new JSONObject(responseBodyString);

        JSONArray sleepArray = jsonObject.getJSONArray("sleep");
        Map<String, SleepStats> dateToLogsMap = new HashMap<>();
        for (int i = 0; i < sleepArray.length(); i++) {
            JSONObject sleepObject = sleepArray.getJSONObject(i);
            putSleepDateIntoMap(dateToLogsMap, sleepObject);
        }

        // Output day order follows HashMap iteration, not input order, so consumers must not rely
        // on entries being sorted by date.
        JSONArray newSleepArray = new JSONArray();
        Set<String> keySet = dateToLogsMap.keySet();
        for (String key : keySet) {
            SleepStats sleepStats = dateToLogsMap.get(key);
            JSONObject newSleepObject = new JSONObject();
            JSONArray typeMinutes = new JSONArray();
            for (int i = 0; i < sleepStats.typeMinutes.length; i++) {
                typeMinutes.put(sleepStats.typeMinutes[i]);
            }
            // Each day entry carries the summed typeMinutes and totalMinutes plus every log of
            // that day; these are the same log objects whose times fixLogTimes rewrote.
            newSleepObject.put("typeMinutes", typeMinutes);
            newSleepObject.put("totalMinutes", sleepStats.totalMinutes);
            newSleepObject.put("logs", sleepStats.logs);
            newSleepObject.put("date", key);
            newSleepArray.put(newSleepObject);
        }

        jsonObject.put("sleep", newSleepArray);
        return jsonObject;
    }

    /**
     * Reduces the entry's date to its day part and files each of its logs under that day, so two
     * input entries on the same day merge into one output entry.
     */
    private static void putSleepDateIntoMap(Map<String, SleepStats> map, JSONObject sleepObject)
            throws JSONException {
        String dateString = sleepObject.getString("date");
        SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String noTimeString;
        try {
            // Parsing and then formatting with yyyy-MM-dd keeps only the day, because
            // SimpleDateFormat.parse stops after the pattern and ignores any trailing time text. A
            // string that does not start with a date is rethrown as JSONException.
            noTimeString = requestDateFormat.format(requestDateFormat.parse(dateString));
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
        JSONArray logs = sleepObject.getJSONArray("logs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            fixLogTimes(log);
            putSleepLogIntoMap(map, noTimeString, log);
        }
    }

    /**
     * startTime is required and always rewritten; endTime is optional, and a missing or zero
     * endTime is left as it was.
     */
    private static void fixLogTimes(JSONObject log) throws JSONException {
        log.put("startTime", fixTime(log.getLong("startTime")));
        long endTime = log.optLong("endTime", 0L);
        if (endTime != 0L) {
            log.put("endTime", fixTime(endTime));
        }
    }

    /**
     * When DateUtil.isMillisEpoch reports the value as milliseconds, it is truncated to whole
     * seconds (1500 becomes 1); otherwise it is kept as seconds.
     */
    private static long fixTime(long time) {
        return DateUtil.isMillisEpoch(time) ? TimeUnit.MILLISECONDS.toSeconds(time) : time;
    }

    /**
     * Adds one log to its day's running totals, creating zeroed totals the first time a day is
     * seen. Each log needs an int totalMinutes and a typeMinutes array of at least three ints, or
     * JSONException is thrown; entries past index 2 are ignored. For example, logs with 300 and
     * 120 minutes and typeMinutes [100,150,50] and [40,60,20] give a day total of 420 and
     * [140,210,70].
     */
    private static void putSleepLogIntoMap(Map<String, SleepStats> map, String date, JSONObject logObject)
            throws JSONException {
        SleepStats sleepStats;
        if (map.containsKey(date)) {
            sleepStats = map.get(date);
        } else {
            sleepStats = new SleepStats();
            sleepStats.logs = new JSONArray();
            sleepStats.totalMinutes = 0;
            sleepStats.typeMinutes = new int[]{0, 0, 0};
        }
        sleepStats.logs.put(logObject);
        sleepStats.totalMinutes += logObject.getInt("totalMinutes");
        JSONArray typeMinutes = logObject.getJSONArray("typeMinutes");
        for (int i = 0; i < 3; i++) {
            sleepStats.typeMinutes[i] += typeMinutes.getInt(i);
        }
        // This put is what adds a new day's totals to the map; for a known day it stores the same
        // object again.
        map.put(date, sleepStats);
    }

    /**
     * Per-day accumulator holding the day's logs, their summed totalMinutes and three summed
     * typeMinutes counters.
     */
    private static class SleepStats {
        JSONArray logs;
        int totalMinutes;
        int[] typeMinutes;
    }

    /**
     * Always throws JSONException with a fixed message; no argument is read, and the collections
     * and listeners passed in are left untouched.
     */
    public static void parseLeaderBoardResponse(String responseBodyString,
                                                LongSparseArray<User> leaderboardFriends, User me,
                                                ArrayList<SocialManager.SocialManagerListener> mSocialMgrListeners)
            throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }

    /**
     * Throws at once like the leaderboard method, as does every method below, so callers always
     * receive the JSONException.
     */
    public static void parsePendingFriendRequestResponse(Context context,
                                                         String responseBodyString,
                                                         ArrayList<User> pendingFriends,
                                                         ArrayList<SocialManager.SocialManagerListener> listeners,
                                                         ProfilePhotoLibrary profilePhotoLibrary)
            throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }

    public static void parseLoadFriendsResponse(Context context, String responseBodyString,
                                                LongSparseArray<User> friendHashMap,
                                                ArrayList<SocialManager.SocialManagerListener> mSocialMgrListeners,
                                                ProfilePhotoLibrary profilePhotoLibrary)
            throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }

    public static void
    parseChatThreadsResponse(String responseBodyString, ArrayList<Long> chatThreadsOrder, User me,
                             LongSparseArray<ChatThreadsAdapter.ChatThread> chatThreads,
                             ArrayList<SocialManager.SocialManagerListener> mSocialMgrListeners)
            throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }

    public static void parseChatMessagesResponse(String responseBodyString, long threadId,
                                                 LongSparseArray<JSONArray> chatMessages,
                                                 ArrayList<SocialManager.SocialManagerListener> mSocialMgrListeners)
            throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }

    public static long parseNewUserMessageResponse(String responseBodyString,
                                                   LongSparseArray<JSONArray> chatMessages,
                                                   ArrayList<SocialManager.SocialManagerListener> mSocialMgrListeners)
            throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }

    /**
     * Never returns a string, since it throws before any result is built.
     */
    public static String parseSaveProfilePicToServerResponse(Context context, String responseBodyString) throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }

    public static void
    handleSearchFriendsResult(Context context, String responseBodyString,
                              ArrayList<User> mSearchedUsers, ProfilePhotoLibrary mProfilePhotoLibrary)
            throws JSONException {
        throw new JSONException("sbw does not support this feature at this time");
    }
}
