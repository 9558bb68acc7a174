/*
 * Reads device settings and locale through a Context: whether any location provider is allowed,
 * and the locale as a hyphenated tag.
 */
package com.briratec.app.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class LocationUtil {

    /**
     * Helper method to determine if location services are enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // A null or empty provider list counts as location off.
        return !TextUtils.isEmpty(locationProviders);
    }

    public static String getLocale(Context context) {
        // Converts the locale's underscores to hyphens, so "en_US" becomes "en-US".
        return context.getResources().getConfiguration().locale.toString().replace('_', '-');
    }

    public static String getLanguageCode(Context context) {
        // Takes the first two characters, so "en-US" gives "en".
        return getLocale(context).substring(0, 2);
    }
}
