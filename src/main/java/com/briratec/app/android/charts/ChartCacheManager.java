/*
 * Caches chart data strings in the private "user" preferences file, with one entry for each
 * ChartCacheType, keyed by its constant name.
 */
package com.briratec.app.android.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class ChartCacheManager {

    private static final String TAG = "ChartCacheManager";
    private SharedPreferences prefs;


    ChartCacheManager(Context context) {
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void saveDataString(ChartCacheType activity, String dataString) {
        // A null string is skipped, so any stored string stays.
        if (dataString != null) {
            prefs.edit().putString(activity.name(), dataString).apply();

            Log.d(TAG, "Saved " + activity);
        }

    }

    public String loadDataString(ChartCacheType cacheType) {
        // Returns an empty string when nothing was saved.
        return prefs.getString(cacheType.name(), "");
    }
}
