package com.briratec.app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.briratec.app.android.receivers.WeatherAlertAlarmReceiver;
import com.briratec.app.manager.LoggingManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;
import com.briratec.app.util.SharedPreferencesUtil;

public class WeatherAlertResetIntentService extends IntentService {

    private static final String TAG = "WeatherAlertReset";

    public WeatherAlertResetIntentService() {
        super(TAG);
    }

    public WeatherAlertResetIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences mPrefs = this.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Logged before any reset, so the flag still reflects the period just ended.
        if (mPrefs.getBoolean("weather_alert_sent", false)) {
            LoggingManager.logEvent(LoggingManager.LOGEVENT.WEATHER_ALERT_SENT_IN_LAST_DAY);
        }

        // Alert values are reset only while alerts are enabled; otherwise only the log above runs.
        if (SharedPreferencesUtil.getTouchSetting(mPrefs, "weather_alerts_on")) {
            Log.i(TAG, "resetting weather alerts");
            final User user = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
            Motion motionState = user.getMotionState();

            // A user without a stored motion state gets a fresh one, so the daily step lookup
            // below can proceed.
            if(motionState == null) {
                motionState = new Motion();
                user.setMotionState(motionState);
            }

            final ActivityData activityData = motionState.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
            final int currentSteps = activityData == null ? 0 : activityData.getStepCount();
            // The current daily step count is the value the alert settings are reset against.
            SharedPreferencesUtil.resetWeatherAlertValues(mPrefs, currentSteps);
        }

        // Called last, so the wake lock taken for this intent is held until the work above
        // finishes.
        WeatherAlertAlarmReceiver.completeWakefulIntent(intent);
    }
}
