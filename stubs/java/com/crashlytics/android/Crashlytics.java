/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service that can't be had
 * here. It reports nothing to a server: what the app logs goes to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    public final Core core = new Core();

    public Crashlytics() {
        instance = this;
    }

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }

    public String getVersion() {
        return "stand-in";
    }

    public static class Core {
        public void logException(Throwable throwable) {
            Log.w(TAG, "logged exception", throwable);
        }

        public void setString(String key, String value) {
            Log.i(TAG, key + " = " + value);
        }
    }
}
