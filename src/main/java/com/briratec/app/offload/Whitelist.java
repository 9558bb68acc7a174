/*
 * Asks the configuration server for a whitelist and hands the result to a FileOffloadListener.
 * getWhitelist sends a GET with type WHITELIST through BriratecRestService, adding user and device
 * ids when the user id is non-zero; handleResult then runs on the caller's thread and passes
 * either the parsed string array or null to setWhiteList.
 */
package com.briratec.app.offload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrlConstants;
import com.briratec.app.util.EnabledFeaturesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Whitelist {

    public void getWhitelist(Context context, User user, final FileOffloader.FileOffloadListener listener) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(RootUrlConstants.TYPE, "WHITELIST"));
        // app_version carries the device type's name here, not a version number.
        params.add(new BasicNameValuePair(RootUrlConstants.APP_VERSION, EnabledFeaturesUtil.getDeviceType().getName()));
        params.add(new BasicNameValuePair(RootUrlConstants.APP_PACKAGE, "whitelist"));

        // A zero user id sends neither user_id nor device_id.
        if (user.getBriratecUserId() != 0) {
            params.add(new BasicNameValuePair(RootUrlConstants.USER_ID, String.valueOf(user.getBriratecUserId())));
            if (user.hasPebbleId()) {
                params.add(new BasicNameValuePair(RootUrlConstants.DEVICE_ID, user.getPebbleId()));
            }
        }
        // new Handler() ties the callback to the Looper of the thread that called getWhitelist.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                handleResult(resultCode, resultData, listener);
            }
        };

        IntentParams intentParams = new IntentParams.Builder(context, RootUrlConstants.PLIST_URL, resultReceiver)
                .cls( BriratecRestService.class)
                .build();
        intentParams.appendParamsToUrl(null, params);
        Intent intent = BriratecRestService.buildGetIntent(intentParams);

        intent = BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
        context.startService(intent);

    }

    private void handleResult(int resultCode, Bundle resultData, FileOffloader.FileOffloadListener listener) {
        switch (resultCode) {
            case 200:
                String listStr;
                try {
                    listStr = BaseRestService.getResponseStringFromBundle(resultData);
                    JSONObject json = new JSONObject(listStr);
                    JSONArray jsonArray = json.getJSONArray("whitelist");

                    // An empty whitelist array yields a zero-length array, not null, so the
                    // listener can tell it apart from a failure.
                    String list[] = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++)
                        list[i] = jsonArray.getString(i);

                    listener.setWhiteList(list);
                    return;

                } catch (JSONException e) {
                    Crashlytics.getInstance().core.logException(e);
                }
            // default and 404 share one body: any code other than 200, and a 200 whose body fails
            // to parse, both end with setWhiteList(null).
            default:
            case 404:
                listener.setWhiteList(null);
                return;
        }
    }
}
