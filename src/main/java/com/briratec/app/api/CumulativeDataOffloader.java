/*
 * Sends one batch of cumulative activity records from a device to two endpoints. First, a compact
 * per-record JSON with per-minute detail is written to an internal file and posted through
 * SbwRestService to the "post_activity_GAE" URL; the outcome of that post is only logged. Then the
 * same records go through SdkToJsonConverter and are posted with APIAccessUtil, and only this
 * second post reports to the caller's ResultReceiver. A static counter gives each stored payload
 * file a new name within the process.
 */
package com.briratec.app.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.IntentParams;
import com.rest.InternalStorageUtil;
import com.rest.SbwRestService;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.sdktojson.SdkToJsonConverter;
import com.briratec.app.sdktojson.TimeConverterUtil;
import com.briratec.app.util.DateUtil;
import com.briratec.sdk.DeviceInfo;
import com.briratec.sdk.Peripheral;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.BriratecActivityData;
import com.briratec.sdk.BriratecActivityMinute;
import com.briratec.sdk.BriratecCumulativeActivityData;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CumulativeDataOffloader {
    private static final String TAG = "CumulativeData";
    /**
     * Incremented for every payload file; it starts from 0 each time the process starts, so file
     * names repeat across restarts.
     */
    private static int RESTFilenameNumber = 0;
    private static String RESTFilename = "gaeOffload";

    public static void offloadCumulativeData(Context context,
                                             BriratecCumulativeActivityData[] cumulativeActivityDatums,
                                             DeviceInfo deviceInfo, User user,
                                             ResultReceiver resultReceiver,
                                             RootUrl rootUrl) {

        // Runs before the second post and outside its try block, so a JSONException here becomes a
        // RuntimeException that leaves this method before the caller's receiver gets any result.
        submitActivityToGAE(context, user, cumulativeActivityDatums, true, rootUrl);

        try {
            JSONObject jsonObject = SdkToJsonConverter.convertCumulativeData(APIAccessUtil.getSBWJSONconfig(context), String.valueOf(user.getBriratecUserId()), user.getPebbleId(), deviceInfo, cumulativeActivityDatums, true);
            // Adds the device id under offloadDeviceId on top of the converter's output.
            jsonObject.put("offloadDeviceId", user.getPebbleId());

            // When validation fails, nothing is posted, yet the receiver still gets 200 with an
            // empty bundle, so callers see an empty batch as success.
            if (SdkToJsonConverter.validateCumulativeActivityData(jsonObject)) {
                APIAccessUtil.postActivityData(context, jsonObject.toString(), resultReceiver, "cumulative_data", rootUrl);
            } else {
                Log.d(TAG, "no data to send");
                resultReceiver.send(200, new Bundle());
            }
        } catch (JSONException e) {
            Log.e(TAG, "problem converting data into json", e);
            resultReceiver.send(500, new Bundle());
            // Each input record is attached to the crash report to help diagnose the conversion
            // failure. The receiver is notified of the failure with a non-200 status.
            for (int i = 0; i < cumulativeActivityDatums.length; i++) {
                Crashlytics.getInstance().core.setString("bad data " + i, cumulativeActivityDatums[i].toString());
            }
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Builds one "posts" entry per record, each holding the cumulative totals, a timestamp, the
     * time zone and a "min_data" array. It then posts the whole object with a receiver that only
     * logs the status.
     */
    private static void submitActivityToGAE(Context context, User user, BriratecCumulativeActivityData[] cumulativeActivityDatums, boolean streaming, RootUrl rootUrlFromMap) {
        try {
            JSONObject jsonObject = startGAEJSONObject(context, user);
            JSONArray postsArray = new JSONArray();

            for (BriratecCumulativeActivityData cumulativeActivityData : cumulativeActivityDatums) {
                JSONObject dataObject = new JSONObject();
                dataObject.put("streaming", streaming);
                BriratecActivityData activityData = cumulativeActivityData.getCumulativeTotal();
                dataObject.put("cal", activityData.getCalories());
                dataObject.put("dis", activityData.getDistanceMiles());
                // Activity seconds are truncated to whole minutes, so 150 seconds gives 2; "step"
                // is walking plus running.
                dataObject.put("min", TimeUnit.SECONDS.toMinutes(activityData.getActivitySeconds()));
                dataObject.put("strs", activityData.getStairs());
                dataObject.put("run", activityData.getRunning());
                dataObject.put("walk", activityData.getWalking());
                dataObject.put("step", activityData.getWalking() + activityData.getRunning());

                dataObject.put("timestamp", TimeConverterUtil.getTimeStringFromUTCMilliseconds(DateUtil.getDateFromBriratecDateTime(cumulativeActivityData.getUtc()).getTime()));
                TimeZone timeZone = TimeZone.getDefault();
                //timezone offset in units of 15 minutes
                dataObject.put("timezone", TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) / 15);
                JSONArray minArray = new JSONArray();
                //minute data can be missing; report the failure to Crashlytics
                try {
                    // If getMinutes or a minute's data is null, the loop stops there; the minutes
                    // gathered so far stay in minArray, and the record is still posted with that
                    // partial list.
                    for (BriratecActivityMinute minute : cumulativeActivityData.getMinutes()) {
                        JSONObject minuteObject = new JSONObject();
                        BriratecActivityData minuteData = minute.getData();
                        minuteObject.put("cal", minuteData.getCalories());
                        minuteObject.put("dist", minuteData.getDistanceMiles());
                        minuteObject.put("sec", minuteData.getActivitySeconds());
                        minuteObject.put("strs", minuteData.getStairs());
                        minuteObject.put("walk", minuteData.getWalking());
                        minuteObject.put("run", minuteData.getRunning());
                        minuteObject.put("step", minuteData.getWalking() + minuteData.getRunning());
                        minuteObject.put("idx", minute.getCumulativeIndex());
                        minArray.put(minuteObject);
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "SBW data loss?", e);
                    Crashlytics.getInstance().core.setString("Failed time", cumulativeActivityData.getUtc().toString());
                    Crashlytics.getInstance().core.logException(e);
                }
                dataObject.put("min_data", minArray);
                postsArray.put(dataObject);

            }

            jsonObject.put("posts", postsArray);
            // Built on a new Handler, which needs a thread with a Looper, to receive the service's
            // status; 200 is logged as success, and any other code is logged with the response
            // body.
            ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int statusCode, Bundle resultData) {
                    switch (statusCode) {
                        case 200:
                            Log.i(TAG, "successfully posted activity data to GAE");
                            break;
                        default:
                            Log.e(TAG, "error posting activity data with status code "
                                    + statusCode + " and body:"
                                    + BaseRestService.getResponseStringFromBundle(resultData));
                            break;
                    }

                }
            };
            // The payload travels in a file rather than in the intent, which carries only the file
            // name.
            Intent intent = makeIntentFromJSONObject(context, jsonObject, resultReceiver, rootUrlFromMap);
            context.startService(intent);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Writes the JSON to a numbered internal file and builds a POST intent for SbwRestService
     * aimed at the "post_activity_GAE" URL, adding the file name under the extra "filename".
     */
    private static Intent makeIntentFromJSONObject(Context context, JSONObject jsonObject, ResultReceiver
            resultReceiver, RootUrl rootUrl) {
        String filename = RESTFilename + RESTFilenameNumber;
        RESTFilenameNumber++;

        //remove any stale file with the same name
        InternalStorageUtil.deleteFile(context, filename);
        // Stored only after the delete, so the file holds just this payload.
        InternalStorageUtil.storeStringToFile(context, filename, jsonObject.toString());

        IntentParams intentParams = new IntentParams.Builder(context, rootUrl.getUrlFromMap
                ("post_activity_GAE"), resultReceiver).cls(SbwRestService.class).build();
        Intent intent = SbwRestService.buildPostIntent(intentParams);
        intent.putExtra("filename", filename);
        return intent;
    }

    /**
     * Starts the request object with user, device and app identification. A failed package lookup
     * is logged and leaves app_version as an empty string. Missing device info, vendor or
     * manufacturer gives "unknown", so each of these keys is set whenever the method returns.
     */
    private static JSONObject startGAEJSONObject(Context context, User user) throws JSONException {

        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.getInstance().core.logException(e);
        }

        JSONObject jsonObject = new JSONObject();
        // The numeric user id is sent as a string.
        jsonObject.put("user_id", String.valueOf(user.getBriratecUserId()));
        jsonObject.put("device_id", user.getPebbleId());
        jsonObject.put("app_version", appVersion);
        jsonObject.put("app_id", context.getPackageName());

        PeripheralManager peripheralManager = PeripheralManager.getInstance(context);
        Peripheral peripheral = peripheralManager.getPeripheralInstance(user.getPebbleId(), null);
        if (peripheral.getDeviceInfo() != null) {
            jsonObject.put("firmware_version", peripheral.getDeviceInfo().getMcuSW());
        } else {
            //make this valid even if measurement for some reason didn't work
            jsonObject.put("firmware_version", "unknown");
        }
        if (peripheralManager.getVendorID(peripheral) != null) {
            jsonObject.put("vendor_id", peripheralManager.getVendorID(peripheral).getVendorName());
        } else {
            jsonObject.put("vendor_id", "unknown");
        }
        if (peripheralManager.getManufacturerID(peripheral) != null) {
            jsonObject.put("manufacturer_id", peripheralManager.getManufacturerID(peripheral).getManufacturerName());
        } else {
            jsonObject.put("manufacturer_id", "unknown");
        }
        return jsonObject;
    }
}
