/*
 * Stand-in for Fabric (io.fabric.sdk.android), the start-up of the Crashlytics kits, which can't
 * be had here. The kits are plain objects; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kits");
        return new Fabric();
    }
}
