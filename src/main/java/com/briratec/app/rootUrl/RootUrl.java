/*
 * Fetches a map of named URLs from the configuration server and keeps it in memory for lookups.
 * getRootUrlMapFromServer sends a GET with type URL through BriratecRestService; on a 200 the
 * parsed JSON object refills the map and is passed to the listener, while other codes retry every
 * two seconds until the attempts run out and the listener gets null. loadUrlMapFromSharedPrefs
 * fills the same map from saved preferences instead, and getUrlFromMap reads from it.
 */
package com.briratec.app.rootUrl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.model.User;
import com.briratec.app.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RootUrl {

    /**
     * Its whole content is replaced by each successful fetch and by each load from preferences.
     */
    private HashMap<String, String> rootUrlMap = new HashMap<String, String>();
    public static final String TAG = "RootUrlService";

    public interface UrlMapReceivedListener {
        void onMapReceivedFromServer(Context context, JSONObject pListJson);
    }

    /**
     * retries counts total attempts: with 3, failures call again with 2 and then 1, and the third
     * failure reports null because 1 − 1 ≤ 0; a value of 1 or less allows one attempt only.
     */
    public void getRootUrlMapFromServer(final Context context, final User user, final boolean removeActiveGAEUrl, final int retries, final UrlMapReceivedListener listener) {

        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(new Handler(), context) {

            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                final String responseBody = BriratecRestService.getResponseStringFromBundle(resultData);

                Log.d(RootUrl.TAG, "resultCode: " + resultCode);

                switch (resultCode) {
                    case 200:
                        // Both the in-memory map and the saved copy are cleared once the
                        // response has parsed, so a body that fails to parse leaves both as they were.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseBody);
                            if (removeActiveGAEUrl) {
                                rootUrlMap.clear();
                                SharedPreferencesUtil.removeUrlMapFromSharedPrefs(SharedPreferencesUtil.getUserPrefs(context));
                            }
                            populateUrlMap(json);
                            // Called after the map is filled, so lookups made inside the listener
                            // already see the new URLs.
                            listener.onMapReceivedFromServer(context, json);
                        } catch (JSONException e) {
                            Crashlytics.getInstance().core.logException(e);
                            // A parse failure is not retried; the listener gets null just as after
                            // the last failed attempt.
                            listener.onMapReceivedFromServer(context, null);
                        }
                        break;
                    default:
                        Log.e(RootUrl.TAG, "error getting root URL plist on try: " + retries);
                        if (retries - 1 <= 0) {
                            listener.onMapReceivedFromServer(context, null);
                        } else {
                            // This Handler uses the current thread's Looper, and the retry builds
                            // a fresh receiver and request after 2000 ms.
                            Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getRootUrlMapFromServer(context, user, removeActiveGAEUrl, retries - 1, listener);
                                }
                            }, 2000);
                        }
                        break;

                }
            }
        };

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(RootUrlConstants.TYPE, RootUrlConstants.URL));
        // A fixed version string is sent, not one read from the installed package.
        params.add(new BasicNameValuePair(RootUrlConstants.APP_VERSION, "1.0.710p"));
        params.add(new BasicNameValuePair(RootUrlConstants.APP_PACKAGE, context.getPackageName()));

        if (user.getBriratecUserId() != 0) {
            params.add(new BasicNameValuePair(RootUrlConstants.USER_ID, String.valueOf(user.getBriratecUserId())));
            if (user.hasPebbleId()) {
                params.add(new BasicNameValuePair(RootUrlConstants.DEVICE_ID, user.getPebbleId()));
            }
        }

        IntentParams intentParams = new IntentParams.Builder(context, RootUrlConstants.PLIST_URL, resultReceiver)
                .cls( BriratecRestService.class)
                .build();
        intentParams.appendParamsToUrl(null, params);
        Intent intent = BriratecRestService.buildGetIntent(intentParams);
        intent = BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
        context.startService(intent);
    }

    /**
     * Clears the map, then stores every top-level key with its value's toString, so nested objects
     * and numbers are kept as their JSON text; a key whose value can't be read is logged and
     * skipped. Returns the new size.
     */
    private int populateUrlMap(JSONObject pList) {
        Iterator<String> keys;
        String key;

        if (rootUrlMap.size() > 0) {
            rootUrlMap.clear();
        }

        keys = pList.keys();

        while (keys.hasNext()) {
            key = keys.next();

            try {
                Log.d(TAG, "key: " + key);
                Log.d(TAG, "value: " + pList.get(key).toString());
                rootUrlMap.put(key, pList.get(key).toString());
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
            }
        }

        return rootUrlMap.size();
    }

    public void loadUrlMapFromSharedPrefs(Context context) {
        // Swaps in the map object that the preferences helper returns, dropping whatever the last
        // fetch put in memory.
        rootUrlMap = SharedPreferencesUtil.getUrlMapFromSharedPrefs(SharedPreferencesUtil.getUserPrefs(context));
    }

    public String getUrlFromMap(String key) {
        // A missing key is not thrown: it's recorded to Crashlytics as a non-fatal
        // NullPointerException and null is returned, so callers must check the result.
        String url = rootUrlMap.get(key);
        if (url == null) {
            Crashlytics.getInstance().core.logException(new NullPointerException("null url for key " + key));
        }
        Log.d(TAG, String.format("URL for key %s: %s", key, url));
        return url;
    }
}
