/*
 * Builds intents and JSON payloads for several server calls: uploading files offloaded from a
 * peripheral, fetching a whitelist, looking up a device serial, and fetching obsolete app
 * versions. offload writes the JSON to internal storage and starts a POST through
 * PublicRestService that points at that file. It also wraps the caller's receiver so the file is
 * deleted when the result arrives. The GET helpers append query parameters to fixed URLs and only
 * return intents for BriratecRestService, which the caller must start. makeOffloadJsonObject
 * assembles the upload payload from peripheral metadata and the base64-encoded file contents.
 */
package com.rest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.sdk.Peripheral;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.BriratecFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.jarjar.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaeApi {

    private static final String TAG = "GaeApi";
    private static GaeApi instance;
    private static final String PLIST_URL = "https://plist.example/plist";

    private int offloadCount = 0;

    /**
     * Creates the instance on the first call; later calls return that same object, which also
     * holds the offload counter.
     */
    public static GaeApi getInstance() {
        if (instance == null) {
            instance = new GaeApi();
        }
        return instance;
    }

    private GaeApi() {

    }

    public void offload(final Context context, final JSONObject gaeJsonObject, final String serverUrl, final ResultReceiver resultReceiver, final Handler handler) {
        // The counter gives each offload in the process its own file name: "GaeOffloader0", then
        // "GaeOffloader1", and so on. It restarts at 0 with a new process, so names can repeat
        // across runs.
        final String filename = "GaeOffloader" + offloadCount++;
        // Runs on the handler's thread. It deletes the body file, then forwards the unchanged
        // result code and bundle to the caller's receiver.
        final ResultReceiver offloadCompleteReciever = new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                InternalStorageUtil.deleteFile(context, filename);
                resultReceiver.send(resultCode, resultData);
            }
        };

        final Intent intent = makeIntentFromJSONObject(context, filename, gaeJsonObject, serverUrl, offloadCompleteReciever);
        // Returns immediately; the outcome arrives only through the wrapping receiver.
        context.startService(intent);
    }

    private Intent makeIntentFromJSONObject(Context context, String filename, JSONObject data, String serverUrl, ResultReceiver resultReceiver) {
        // remove stale data
        InternalStorageUtil.deleteFile(context, filename);
        // The body goes only to the file; the service restores it from there because
        // INTENT_CONTENTS_FILENAME is set on the intent.
        InternalStorageUtil.storeStringToFile(context, filename, data.toString());
        // No request content type is set on the builder here, and readFileIntoIntent treats a
        // missing one as STRING when reloading.
        IntentParams intentParams = new IntentParams.Builder(context, serverUrl, resultReceiver)
                .cls(PublicRestService.class)
                .build();
        final Intent intent = PublicRestService.buildPostIntent(intentParams);
        intent.putExtra(BaseRestService.INTENT_CONTENTS_FILENAME, filename);
        return intent;
    }

    // Prepares an intent to be sent to our BaseRestService
    // for contacting google app engine to get the whitelist.
    public Intent getWhitelistIntent(Context context, String deviceName, String restType, ResultReceiver resultReceiver) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("type", "WHITELIST"));
        params.add(new BasicNameValuePair("app_version", restType));
        params.add(new BasicNameValuePair("app_bundle_id", "whitelist"));
        params.add(new BasicNameValuePair("device_id", deviceName));
        IntentParams intentParams = new IntentParams.Builder(context, PLIST_URL, resultReceiver)
                .cls(BriratecRestService.class)
                .build();
        // The parameters are appended before buildGetIntent, because that method copies the URL
        // into the intent at build time.
        intentParams.appendParamsToUrl(null, params);
        Intent intent = BriratecRestService.buildGetIntent(intentParams);
        return intent;
    }

    // Check the result from GetWhitelistIntent
    public String[] handleWhitelistResult(JSONObject result) throws JSONException {
        // getJSONArray throws JSONException if "whitelist" is missing or not an array, and so does
        // getString for an element that can't be read as a string.
        JSONArray whitelist_result = result.getJSONArray("whitelist");
        String whitelist[] = new String[whitelist_result.length()];
        for(int i = 0; i < whitelist_result.length(); i++) {
            whitelist[i] = whitelist_result.getString(i);
        }
        return whitelist;
    }

    public Intent getSerialIntent(Context context, String deviceSerial, ResultReceiver resultReceiver) {
        // The serial is appended as is, directly after the URL's "device_serial=" query key.
        String serverCall = BuildConfig.GET_SERIAL_URL + deviceSerial;
        IntentParams intentParams = new IntentParams.Builder(context, serverCall, resultReceiver)
                .cls(BriratecRestService.class)
                .build();
        Intent intent = BriratecRestService.buildGetIntent(intentParams);
        return intent;
    }

    // constant names in JSON file sent to server
    private static final String DEVICE_ID = "device_id";
    private static final String APP_VERSION = "app_version";
    private static final String APP_PACKAGE = "app_bundle_id";
    private static final String APP_ID = "app_id"; // = package name of the app
    private static final String MANUFACTURER_ID = "manufacturer_id";
    private static final String VENDOR_ID = "vendor_id";
    private static final String FIRMWARE_VERSION = "firmware_version";
    private static final String USER_ID = "user_id";

    /**
     * Collects the identity fields shared by offload payloads. The firmware, vendor and
     * manufacturer fields fall back to "unknown" when the peripheral or PeripheralManager has no
     * value.
     */
    private JSONObject startGaeJsonObject(Context context, Peripheral peripheral, long userId) throws JSONException {
        final String appVersion = getCurrentAppVersion(context);
        final PeripheralManager pm = PeripheralManager.getInstance(context);
        final JSONObject gaeJsonObject = new JSONObject();
        gaeJsonObject.put(USER_ID, userId);
        gaeJsonObject.put(DEVICE_ID, peripheral.getName());
        gaeJsonObject.put(APP_VERSION, appVersion);
        gaeJsonObject.put(APP_ID, context.getPackageName());
        if(peripheral.getDeviceInfo() != null) {
            gaeJsonObject.put(FIRMWARE_VERSION, peripheral.getDeviceInfo().getMcuSW());
        } else {
            gaeJsonObject.put(FIRMWARE_VERSION, "unknown");
        }
        if(pm.getVendorID(peripheral) != null) {
            gaeJsonObject.put(VENDOR_ID, pm.getVendorID(peripheral).getVendorName());
        } else {
            gaeJsonObject.put(VENDOR_ID, "unknown");
        }
        if(pm.getManufacturerID(peripheral) != null) {
            gaeJsonObject.put(MANUFACTURER_ID, pm.getManufacturerID(peripheral).getManufacturerName());
        } else {
            gaeJsonObject.put(MANUFACTURER_ID, "unknown");
        }
        return gaeJsonObject;
    }

    /**
     * Make a Gae JSON object from a set of raw files.
     *
     * @return JSON object for this offload session
     * @throws JSONException
     */
    public JSONObject makeOffloadJsonObject(Context context, Peripheral peripheral, BriratecFile[] files, long userId) throws JSONException {
        // The files array must not be null. Each file becomes one object with its CRCs, attempt
        // number, name, base64 data, timestamp and timezone. Base64 turns every 3 bytes of data
        // into 4 characters, so 300 bytes become 400.
        final JSONObject gaeJsonObject = startGaeJsonObject(context, peripheral, userId);
        final JSONArray filesArray = new JSONArray();

        for(BriratecFile f : files) {
            final JSONObject fileObject = new JSONObject();
            fileObject.put(FILE_DOWNLOADED_CRC, f.getCrc());
            fileObject.put(FILE_EXPECTED_CRC, f.getExpectedCrc());
            fileObject.put(FILE_TRIAL_NUMBER, f.getAttempt());
            fileObject.put(FILE_FILENAME, f.getFilename());
            fileObject.put(FILE_FILE_CONTENTS, Base64.encodeBase64String(f.getData()));
            fileObject.put(FILE_TIMESTAMP, f.getTimestamp().toRestString());
            fileObject.put(FILE_TIMEZONE, f.getTimezone());
            filesArray.put(fileObject);
            Log.i(TAG, "sending raw file : " + f.getFilename());
        }

        gaeJsonObject.put(FILES, filesArray);

        return gaeJsonObject;
    }

    private static final String TYPE = "type";
    private static final String VERSION = "version";
    private static final String FILES = "files";
    private static final String FILE_DOWNLOADED_CRC = "downloaded_CRC";
    private static final String FILE_EXPECTED_CRC = "expected_CRC";
    private static final String FILE_TRIAL_NUMBER = "trial_number";
    private static final String FILE_FILENAME = "filename";
    private static final String FILE_FILE_CONTENTS = "file_contents";
    private static final String FILE_TIMESTAMP = "timestamp";
    private static final String FILE_TIMEZONE = "timezone";

    /**
     * This function gets an intent to send to BriratecRestService to get the list of obsolete app versions from google app engine.
     */
    public Intent getObsoleteVersionsIntent(Context context, ResultReceiver resultReceiver) {
        // The app version is sent both in the URL and in the debug log, so the server sees the
        // same value that is logged here.
        final String appVersion = getCurrentAppVersion(context);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("type", "OBSOLETE"));
        params.add(new BasicNameValuePair(APP_PACKAGE, context.getPackageName()));
        params.add(new BasicNameValuePair("app_version", appVersion));
        IntentParams intentParams = new IntentParams.Builder(context, PLIST_URL, resultReceiver)
                .cls(BriratecRestService.class)
                .build();
        intentParams.appendParamsToUrl(null, params);
        Log.d(TAG, "app_id=" + context.getPackageName() + " currentAppVersion: " + appVersion + " url: " + intentParams.getUrl());
        Intent intent = BriratecRestService.buildGetIntent(intentParams);
        return intent;
    }

    /**
     * Returns the package's versionName, or "unknown" when the package lookup throws. That
     * exception is logged to logcat and Crashlytics.
     */
    private String getCurrentAppVersion(Context context) {
        // get version name
        String appVersion = "unknown";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // this should always be found
            android.util.Log.e(TAG, "no package name found", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return appVersion;
    }
}
