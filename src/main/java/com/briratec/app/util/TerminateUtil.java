/*
 * Logs the user out by first stopping BackgroundService, then sending a "loggedout" broadcast
 * through LocalBroadcastManager, which reaches only receivers registered within this app's
 * process.
 */
package com.briratec.app.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.briratec.app.services.BackgroundService;

public class TerminateUtil {

    final public static String LOG_TAG = "TerminateUtil";

    public static void logoutUser(Context context) {

        // stop service
        Intent stopServiceIntent = new Intent(context, BackgroundService.class);
        context.stopService(stopServiceIntent);

        // notify any listeners of logout
        Intent intent = new Intent("loggedout");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
