/*
 * Stand-in for the Flurry analytics agent (com.flurry.android), which can't be had here. Events
 * and user facts go to the Android log; nothing is sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, eventName + " " + params);
    }

    public static void logEvent(String eventName, boolean timed) {
        Log.i(TAG, eventName + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        Log.i(TAG, eventName + " " + params + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventName) {
        Log.i(TAG, "end " + eventName);
    }

    public static void setAge(int age) {
        Log.i(TAG, "age " + age);
    }

    public static void setGender(byte gender) {
        Log.i(TAG, "gender " + gender);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static String getReleaseVersion() {
        return "stand-in";
    }
}
