/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. Under it
 * no login succeeds and no Graph request is answered.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
