/*
 * Asks the server for a firmware update for the user's paired peripheral and stores any returned
 * binary on disk. updateFirmwareFile reads the installed firmware, font and cypress versions from
 * the PeripheralManager, sends them with the device serial and locale as a GET request run by
 * BriratecRestService, and hands the reply to an ExtendedResultReceiver. That receiver reports the
 * search result to the FirmwareUpdateListener, decodes the base64 "binary" field through
 * getByteArrayFromJSON, and writes it with FileManager, whose per-file flag in preferences records
 * whether a new file is waiting.
 */
package com.briratec.app.firmware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.exceptions.BriratecUnexpectedCodePathException;
import com.briratec.app.manager.FileManager;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.util.LocationUtil;
import com.briratec.sdk.Peripheral;
import com.briratec.sdk.PeripheralManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.jarjar.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateUtil {

    private final static String TAG = "FirmwareUpdateUtil";
    /**
     * Constant returned by isArchive; being final, it never changes.
     */
    private final static boolean IS_ARCHIVE = true;

    public static void updateFirmwareFile(final Context context, final FirmwareUpdateListener firmwareUpdateListener,
                                          User user, final String fileName, final int nameId,
                                          PeripheralManager peripheralManager, RootUrl rootUrl) {
        Log.d(TAG, "Checking if new firmware update file available");
        
        // The peripheral is found by the user's pebble id, and the check stops early if its name
        // is not tracked by the manager.
        final Peripheral pairedPeripheral = peripheralManager.getPeripheral(user.getPebbleId());

        if (!peripheralManager.isTracked(pairedPeripheral.getName())) {
            Crashlytics.getInstance().core.logException(
                    new BriratecUnexpectedCodePathException("No Peripheral found for PebbleId: " + user.getPebbleId()));
            return;
        }

        //latest installed firmware version
        final String firmwareVersion = peripheralManager.getFirmwareVersion(pairedPeripheral);
        final String fontVersion = peripheralManager.getFontVersion(pairedPeripheral);
        final String cypressVersion = peripheralManager.getCypressVersion(pairedPeripheral);

        //local FileManager
        final FileManager fileManager = FileManager.getInstance(context);
        // getInstance returns null only when no instance exists yet and the context is null;
        // stopping here keeps the request from being sent without a manager to store the result.
        if (fileManager == null) {
            Crashlytics.getInstance().core.logException(
                    new BriratecUnexpectedCodePathException("FileManager is null (which means the context is null.)"));
            return;
        }

        //result receiver
        ExtendedResultReceiver mReceiver = new ExtendedResultReceiver(new Handler(), context) {

            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                JSONObject responseJSON;
                Log.d(TAG, "resultCode: " + resultCode);
                // Each branch reports through the listener; a 200 first reports a successful
                // search and may later report a failed one if writing the file fails.
                switch (resultCode) {
                    case 200:
                        firmwareUpdateListener.onFirmwareSearchComplete(true, nameId);
                        // Only DONE counts as completion, so the new-file flag is set and the
                        // ready callback fires once the write succeeds.
                        FileManager.ProgressListener listener = new FileManager.ProgressListener() {

                            @Override
                            public void onProgress(int progress) {
                                if (progress == DONE) {
                                    fileManager.setHasNewFile(fileName);
                                    firmwareUpdateListener.onFirmwareUpdateReady(fileName, nameId);
                                }
                            }

                            @Override
                            public void onError(int progress) {
                                Log.e(TAG, "Error saving firmware update file");
                                // A failed write is reported as an unsuccessful search, so a
                                // listener can see true and then false for the same request.
                                firmwareUpdateListener.onFirmwareSearchComplete(false, nameId);
                            }
                        };
                        // Decode the binary payload of the response and write it to file.
                        try {
                            responseJSON = new JSONObject(
                                    BriratecRestService.getResponseStringFromBundle(resultData));
                            // A missing "binary" field yields null, in which case no file is
                            // written and neither the ready nor a failure callback follows.
                            byte[] barr = getByteArrayFromJSON(responseJSON);
                            if (barr != null) {
                                // barr has static type byte[], so the byte-array overload runs and
                                // the raw bytes are written rather than a serialized object.
                                fileManager.overWriteToFile(barr, listener, fileName);
                            }
                        } catch (JSONException e) {
                            // An unparsable response is only logged; the listener already got a
                            // successful search result and hears nothing further.
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;

                    case 204:
                        Log.d(TAG, "No new firmware updates available");
                        //you now know that you DON'T have a new version
                        firmwareUpdateListener.onFirmwareSearchComplete(false, nameId);
                        // A 204 clears the stored flag so hasNewFile reports false for this file
                        // name.
                        fileManager.setDoesntHaveNewFile(fileName);
                        break;

                    // Any other status counts as an unsuccessful search and leaves the stored flag
                    // unchanged.
                    default:
                        firmwareUpdateListener.onFirmwareSearchComplete(false, nameId);
                        Log.e(TAG, "error in downloading update code:" + resultCode);
                        break;

                }
            }
        };

        //set up request parameters
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        List<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
        // The serial and current MCU version go into urlParams and the rest into queryParams; the
        // two lists are passed separately to appendParamsToUrl.
        urlParams.add(new BasicNameValuePair("device_serial", user.getPebbleId()));
        urlParams.add(new BasicNameValuePair("current_mcu_version", firmwareVersion));
        queryParams.add(new BasicNameValuePair("locale", LocationUtil.getLocale(context)));
        // Font and cypress versions are sent only when the peripheral reports them, so the server
        // sees them as absent rather than null.
        if(fontVersion != null)queryParams.add(new BasicNameValuePair("current_fonts_version", fontVersion));
        if(cypressVersion != null)queryParams.add(new BasicNameValuePair("current_cypress_version", cypressVersion));

        // The endpoint address is looked up by key in the RootUrl map.
        String fwUrl = rootUrl.getUrlFromMap("get_download_OTA");
        Log.d(TAG, "url: "+fwUrl);

        //intent params using fwUrl
        IntentParams i = new IntentParams.Builder(
                context, fwUrl, mReceiver)
                .cls(BriratecRestService.class)
                .build();
        i.appendParamsToUrl(urlParams,queryParams);
        //build the GET intent
        Intent getFirmware = BriratecRestService.buildGetIntent(i);

        //add briratec_user_id & access token to the request
        getFirmware = BriratecRestService.addUserFields(
                getFirmware,
                user.getBriratecUserId(),
                user.getExpires(),
                user.getUserAccessToken()
        );

        // The request runs in the started service, so this method returns before any response
        // reaches the receiver.
        context.startService(getFirmware);
    }

    /**
     * Returns the decoded bytes of the base64 "binary" field, or null when the field is missing.
     */
    private static byte[] getByteArrayFromJSON(JSONObject json){
        byte[] byteArr = null;
        String b64str = null;
        try {
            b64str = json.getString("binary");
            byteArr = Base64.decodeBase64(b64str);
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
        }
        return byteArr;
    }

    /**
     * Always true, since IS_ARCHIVE is a final constant.
     */
    public static boolean isArchive() {
        return IS_ARCHIVE;
    }
}
