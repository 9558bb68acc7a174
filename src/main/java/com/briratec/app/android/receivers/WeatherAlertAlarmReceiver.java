/*
 * Alarm receiver that starts the weather-alert reset service through startWakefulService. That
 * call holds a wake lock while the service starts, so the device stays awake until the reset runs.
 */
package com.briratec.app.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.briratec.app.services.WeatherAlertResetIntentService;

public class WeatherAlertAlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "WeatherAlertReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "weather alert alarm received");

        Intent startServiceIntent = new Intent(context, WeatherAlertResetIntentService.class);//must reset the weather alert receiver
        this.startWakefulService(context, startServiceIntent);
    }
}
