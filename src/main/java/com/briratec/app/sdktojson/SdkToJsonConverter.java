package com.briratec.app.sdktojson;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.sdk.DeviceInfo;
import com.briratec.sdk.BriratecActivityData;
import com.briratec.sdk.BriratecActivityMinute;
import com.briratec.sdk.BriratecCumulativeActivityData;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkToJsonConverter {

    private static final String TAG = "SDKtoJSON";
    private static final String NO_DATA = "no data to send";

    /**
     * Builds one payload with a single user entry. That entry holds one activity object per
     * cumulative record, each with its per-minute breakdown. A null array, or a record with null
     * minutes, throws, so no partial payload is returned. An empty array yields an empty activity
     * list.
     */
    public static JSONObject convertCumulativeData(SbwJsonConfig config, String userId, String deviceId, DeviceInfo deviceInfo,
                                                  BriratecCumulativeActivityData[] BriratecCumulativeActivityData, boolean isStreamingData) throws JSONException {
        if(BriratecCumulativeActivityData == null){
            throw new JSONException("BriratecCumulativeActivityData is null");
        }
        JSONObject data = new JSONObject();
        JSONArray dataArray = new JSONArray();
        JSONObject user = new JSONObject();

        user.put(JsonKeys.DEVICE_ID, deviceId);
        // Without device info, the firmware and battery keys are left out rather than written as
        // null.
        if(deviceInfo != null) {
            user.put(JsonKeys.FIRMWARE_VERSION, deviceInfo.getMcuSW());
            user.put(JsonKeys.BATTERY_LEVEL, deviceInfo.getBatteryPercent());
        }
        user.put(JsonKeys.USER_ID_LOWER, userId);

        JSONArray activityArray = new JSONArray();

        for(BriratecCumulativeActivityData cumulativeActivityData : BriratecCumulativeActivityData) {
            Log.i(TAG, "processing data: " + cumulativeActivityData.toString());
            long time = TimeConverterUtil.getTimeFromBriratecDateTime(cumulativeActivityData.getUtc());
            BriratecActivityData activityData = cumulativeActivityData.getCumulativeTotal();

            JSONObject activity = new JSONObject();
            activity.put("streaming", isStreamingData);

            activity.put(JsonKeys.TIMESTAMP, TimeConverterUtil.getTimeStringFromUTCMilliseconds(time));
            // Steps are the sum of walking and running; stairs are reported on their own.
            activity.put(JsonKeys.STEP, activityData.getWalking() + activityData.getRunning());
            activity.put(JsonKeys.RUN, activityData.getRunning());
            activity.put(JsonKeys.WALK, activityData.getWalking());
            activity.put(JsonKeys.STRS, activityData.getStairs());
            activity.put(JsonKeys.CAL, activityData.getCalories());
            activity.put(JsonKeys.DIS, activityData.getDistanceMiles());
            // Truncates to whole minutes, e.g. 119 seconds becomes 1 minute.
            activity.put(JsonKeys.MIN, TimeUnit.SECONDS.toMinutes(activityData.getActivitySeconds()));
            TimeZone tz = TimeZone.getDefault();
            // Raw offset in quarter hours, ignoring daylight saving. UTC+5:30 gives 330 / 15 = 22,
            // and UTC-5 gives -300 / 15 = -20.
            activity.put("timezone", (TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) / 15));

            JSONArray minData = new JSONArray();

            if(cumulativeActivityData.getMinutes() == null) {
                throw new JSONException("BriratecActivityMinute[] is null");
            }

            for(BriratecActivityMinute activityMinute : cumulativeActivityData.getMinutes()){
                JSONObject min = new JSONObject();
                BriratecActivityData minuteData = activityMinute.getData();

                // Each minute is identified by its cumulative index; no per-minute timestamp is
                // written.
                min.put(JsonKeys.INDEX, activityMinute.getCumulativeIndex());
                min.put(JsonKeys.STEP, minuteData.getWalking() + minuteData.getRunning());
                min.put(JsonKeys.RUN, minuteData.getRunning());
                min.put(JsonKeys.WALK, minuteData.getWalking());
                min.put(JsonKeys.STRS, minuteData.getStairs());
                min.put(JsonKeys.CAL, minuteData.getCalories());
                min.put(JsonKeys.DIS, minuteData.getDistanceMiles());
                min.put(JsonKeys.SEC, minuteData.getActivitySeconds());

                minData.put(min);
            }
            activity.put(JsonKeys.MIN_DATA, minData);
            activityArray.put(activity);
        }

        user.put(JsonKeys.ACTIVITY, activityArray);


        dataArray.put(user);
        data.put(JsonKeys.USERS, dataArray);
        data.put(JsonKeys.OFFLOAD_DEVICE_USER_ID, userId);
        data.put(JsonKeys.OFFLOAD_DEVICE_TYPE, config.offloadDeviceType);
        data.put(JsonKeys.OFFLOAD_APP_VERSION, config.offloadAppVersion);
        data.put(JsonKeys.OFFLOAD_APP_TYPE, config.offloadAppType);
        data.put(JsonKeys.OFFLOAD_APP_MODE, config.offloadAppMode);
        return data;
    }

    /**
     * The method will return true if we should send the json to the server (when there is any
     * nonzero data in the file)
     */
    public static boolean validateCumulativeActivityData(JSONObject data) {
        JSONObject singleActivityChunk;
        JSONArray activityArray;
        boolean shouldSend = false;

        try {
            JSONArray users = data.getJSONArray(JsonKeys.USERS);
            // Only the first user is checked. Any other count is reported but does not stop
            // validation.
            if (users.length() != 1)
                Crashlytics.getInstance().core.logException(new IllegalStateException("incorrect length of user array:" + users.length()));

            //get user
            activityArray = users.getJSONObject(0).getJSONArray(JsonKeys.ACTIVITY);

            // Once one chunk has data, the || skips validating the remaining chunks.
            if (0 != activityArray.length()) {
                for (int i = 0; i < activityArray.length(); i++) {
                    singleActivityChunk = activityArray.getJSONObject(i);
                    shouldSend = shouldSend || validateSingleActivityChunk(singleActivityChunk);
                }
            }
        }
        catch(JSONException e){
            // A parse failure keeps whatever shouldSend held at that point. An empty users array
            // fails at getJSONObject(0) and returns false.
            Crashlytics.getInstance().core.logException(e);
        }
        return shouldSend;
    }

    /**
     * Returns true if at least one min_data has a non zero step count, activity seconds,
     * calorie count or distance
     *
     * @throws JSONException
     */
    private static boolean validateSingleActivityChunk(JSONObject data) throws JSONException {

        // A missing min_data array or field key throws, which ends the caller's scan.
        JSONArray minDatas = data.getJSONArray(JsonKeys.MIN_DATA);
        for (int i = 0; i < minDatas.length(); i++) {
            JSONObject minData = minDatas.getJSONObject(i);
            if (minData.getInt(JsonKeys.STEP) > 0 || minData.getInt(JsonKeys.SEC) > 0
                    || minData.getInt(JsonKeys.CAL) > 0 || minData.getInt(JsonKeys.DIS) > 0) {
                return true;
            }
        }
        return false;
    }
}
