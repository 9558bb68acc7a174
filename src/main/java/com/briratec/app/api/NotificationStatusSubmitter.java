/*
 * Reports message rows to the server as sent by passing the user id, row ids and root URL to
 * APIAccessUtil.postMessageStatus with a receiver that logs non-200 replies; no failure is
 * returned to the caller.
 */
package com.briratec.app.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;

import org.json.JSONException;

import java.net.HttpURLConnection;

public class NotificationStatusSubmitter {

    private static final String TAG = "Notifications";

    public static void markMessageSent(Context context, String[] rowIds, User user, RootUrl rootUrl) {

        // The no-argument Handler binds to the calling thread's Looper, so results are delivered
        // on that thread.
        ExtendedResultReceiver statusRespReceiver =
                new ExtendedResultReceiver(new Handler(), context) {

                    @Override
                    public void onReceiveValidResult(int resultCode, Bundle resultData) {
                        // HTTP 200 needs no action; any other code is only logged.
                        switch (resultCode) {
                            case HttpURLConnection.HTTP_OK:
                                break;

                            default:
                                Log.e(TAG, "failure to mark message sent, http code:" + resultCode);
                        }
                    }
                };

        try {

            Log.d(TAG, "marking message rows as sent. count:"+rowIds.length);

            // make API call
            APIAccessUtil.postMessageStatus(context,
                    String.valueOf(user.getBriratecUserId()),
                    rowIds,
                    statusRespReceiver,
                    rootUrl);

        } catch (JSONException e) {
            // The exception is logged and not rethrown, so the caller cannot tell that nothing was
            // posted.
            Log.e(TAG, "markMessagesSent()", e);
        }

    }
}
