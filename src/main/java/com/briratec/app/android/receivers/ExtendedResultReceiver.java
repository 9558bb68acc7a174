/*
 * Result receiver base for REST calls that inspects every result before handing it to the subclass
 * through onReceiveValidResult. A 200 result carrying a string body is parsed as JSON. An
 * errorCode field replaces the result code with that code and the body with the message. A users
 * field triggers a local user-update broadcast and, when messages are present, a push-notification
 * broadcast. Unparseable data becomes result code -1. Any other code, or a 200 without a string
 * body, passes through unchanged.
 */
package com.briratec.app.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.briratec.app.model.Message;
import com.briratec.app.model.User;
import com.briratec.app.util.ParseSBWDataUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension of the ResultReceiver class from Android. Intercepts all results and passes in error
 * codes that are usable across the application. Other errors can be added.
 */
public abstract class ExtendedResultReceiver extends ResultReceiver {

    private static final String TAG = "ExtendedResultReceiver";
    /**
     * Needed to read the user preferences and to reach the LocalBroadcastManager.
     */
    private Context context;

    public ExtendedResultReceiver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {

            case 200: // 200 is a success response
                if (resultData.containsKey(BaseRestService.ContentType.STRING.getBundleKey())) {
                    String responseString = BaseRestService.getResponseStringFromBundle(resultData);
                    try {
                        JSONObject json = new JSONObject(responseString);

                        // Check for error code
                        if (json.has("errorCode")) {
                            // getString throws if message is missing, which lands in the
                            // JSONException handler and yields -1.
                            int errorCode = json.getInt("errorCode");
                            String message = json.getString("message");
                            // Add error message to outgoing bundle
                            BaseRestService.ContentType.STRING.addToBundle(resultData, message);
                            onReceiveValidResult(errorCode, resultData);
                            // Leaves the switch, skipping the success-code call further down.
                            break;
                        } else
                        if (json.has("users")){                //check for broadcasted briratec data
                            final SharedPreferences mPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                            //get existing user object from shared prefs
                            User currentUser = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
                            //check if user logged in
                            if(currentUser != null) {
                                // Rebuilds the user from the response, keyed by the stored
                                // username.
                                User user = ParseSBWDataUtil.getUserFromJSON(json.toString(), currentUser.getUsername());
                                //broadcast the updated user
                                Intent intent = new Intent("BRIRATEC_USER_UPDATE");
                                Bundle b = new Bundle();
                                b.putSerializable("user", user);
                                intent.putExtra("BRIRATEC_BUNDLE_EXTRA", b);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                //look for push notifications
                                Message[] messages = ParseSBWDataUtil.getMessagesFromJSON(json.toString());
                                if (messages != null){
                                    Intent intent1 = new Intent("BRIRATEC_PUSH_NOTIFICATION");
                                    Bundle b2 = new Bundle();
                                    b2.putSerializable("bundle_message_array", messages);
                                    intent1.putExtra("bundle_extra", b2);
                                    //NotificationReceiver listens to this intent and forwards to the device
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                }
                            }
                        }
                        // Reached for plain successes and after the user broadcasts, including
                        // when no user is logged in; the original 200 code is kept.
                        onReceiveValidResult(resultCode, resultData);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                        Crashlytics.logException(e);
                        // -1 tells the subclass the body could not be parsed; resultData still
                        // holds the raw response string.
                        onReceiveValidResult(-1, resultData);
                    } catch (ParseException e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                        Crashlytics.logException(e);
                        onReceiveValidResult(-1, resultData);
                    }
                } else {
                    onReceiveValidResult(resultCode, resultData);
                }
                break;
            default:
                onReceiveValidResult(resultCode, resultData);
                break;
        }
    }

    public abstract void onReceiveValidResult(int resultCode, Bundle resultData);

}
