package com.briratec.app.services;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Broadcasts posted notification data
 */
public class BriratecNotificationListenerService extends NotificationListenerService {
    private static final String TAG = "NotificationService";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.e(TAG, "notification posted");
        // Receivers must register for this exact action string.
        Intent notifyIntent = new Intent("BRIRATEC_NOTIFICATION_LISTENER_SERVICE");
        notifyIntent.putExtra("packageId", sbn.getPackageName());

        // The extra is always present: the ticker text when there is some, otherwise an empty
        // string. Receivers therefore need not handle null.
        if (sbn.getNotification() != null && sbn.getNotification().tickerText != null) {
            notifyIntent.putExtra("notification", sbn.getNotification().tickerText.toString());
        } else {
            notifyIntent.putExtra("notification", "");
        }
        sendBroadcast(notifyIntent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // no op
    }
}
