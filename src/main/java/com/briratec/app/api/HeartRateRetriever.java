/*
 * Fetches the user's latest median resting heart rate from the "get_heart_rate" URL through
 * BriratecRestService and passes it on. On status 200, the last element of the response's "data"
 * array supplies a date and a value; these are stored in SharedPreferences and then handed to the
 * HeartRateReceiver given at construction. Any other status is only logged.
 */
package com.briratec.app.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.android.receivers.HeartRateReceiver;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartRateRetriever {
    private final static String TAG = "HeartRateRetriever";

    /**
     * Receives the parsed result for each 200 response that parses; it is not called for other
     * statuses or on a JSON error.
     */
    private final HeartRateReceiver heartRateReceiver;

    public HeartRateRetriever(HeartRateReceiver heartRateReceiver) {
        this.heartRateReceiver = heartRateReceiver;
    }

    public void loadTodayHeartRateData(Context context, final User user, final SharedPreferences mPrefs, RootUrl rootUrl) {
        ExtendedResultReceiver resultReceiverLoadDataFromServer = new ExtendedResultReceiver(new Handler(), context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle data) {
                String responseBody = BriratecRestService.getResponseStringFromBundle(data);
                // Both stay 0 when the "data" array is empty, and those zeros are still saved and
                // sent.
                long dateInMillis = 0;
                int heartRateValue = 0;

                switch (resultCode) {
                    case 200:
                        try {
                            Log.d(TAG, "response body: " + responseBody);
                            JSONObject jsonObject = new JSONObject(responseBody);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                // Only the last element is read, so the response is expected to
                                // end with the latest reading; a missing value gives 0.
                                JSONObject medianRestingHeartRate = jsonArray.getJSONObject(jsonArray.length() - 1);
                                // The server date is in seconds and is multiplied to milliseconds.
                                // For example, 1600000000 becomes 1600000000000. A missing date
                                // stays 0.
                                dateInMillis = medianRestingHeartRate.optLong("date", 0L) * 1000;
                                heartRateValue = medianRestingHeartRate.optInt("value", 0);
                            }
                            Log.d(TAG, "Heart rate dateInMillis: " + dateInMillis + " heart rate value: " + heartRateValue);
                            // Preferences are written before the receiver is notified, so they
                            // already hold the new values when it runs.
                            SharedPreferencesUtil.setHeartRateLastUpdated(mPrefs, dateInMillis);
                            SharedPreferencesUtil.setMedianHeartRateValue(mPrefs, heartRateValue);
                            Bundle extras = new Bundle();
                            extras.putLong("lastupdate", dateInMillis);
                            extras.putInt("value", heartRateValue);
                            // The receiver gets the raw response bundle plus an extras bundle
                            // holding lastupdate in milliseconds and value.
                            heartRateReceiver.onReceiveHeartRateData(data, extras);
                        } catch (JSONException e) {
                            // A malformed body or a missing "data" array ends here: nothing is
                            // stored and the receiver is not called.
                            Log.d(TAG, "json exception thrown in HeartRateRetriever", e);
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        Log.d(TAG, "Did not get heart rate values. Result code: " + resultCode);
                        Log.e(TAG, responseBody);
                }
            }
        };

        Log.d(TAG, "Heart rate url: " + rootUrl.getUrlFromMap("get_heart_rate"));
        final IntentParams.Builder builder = new IntentParams.Builder(context, rootUrl.getUrlFromMap("get_heart_rate"), resultReceiverLoadDataFromServer);
        IntentParams intentParams = builder.cls(BriratecRestService.class).build();
        Intent getHeartRateIntent = BriratecRestService.buildGetIntent(intentParams);
        // Adds the user's id, expiry and access token to the GET intent; the request then runs in
        // the service, and the answer arrives on the receiver defined above.
        getHeartRateIntent = BriratecRestService.addUserFields(getHeartRateIntent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());

        context.startService(getHeartRateIntent);
    }
}
