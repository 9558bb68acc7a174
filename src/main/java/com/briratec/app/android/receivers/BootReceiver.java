/*
 * Broadcast receiver that starts the background service at boot, but only when a user is stored in
 * the private "user" preferences. Nothing is started for a logged-out install.
 */
package com.briratec.app.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.briratec.app.model.User;
import com.briratec.app.services.BackgroundService;
import com.briratec.app.util.SharedPreferencesUtil;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Starting Briratec on reboot");

        //check if user logged in
        final SharedPreferences mPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        User user = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
        // A null user means no one is logged in, so the service is not started.
        if(user != null) {
            //start service
            Intent startServiceIntent = new Intent(context, BackgroundService.class);
            context.startService(startServiceIntent);
        }
    }
}
