/*
 * Builds the alert-message request URL by appending a fixed series of "/name/value" path segments
 * to the base URL that the root URL map gives for "get_alerts". The constructor captures the
 * trigger, the "user" preferences, the device info, the installed app version and the locale once.
 * build then walks PARAMETERS in order and asks getStringFromParamType for each segment. Whether a
 * segment carries a real value depends on the trigger and on whether device info is present;
 * otherwise most segments fall back to "-", and a few are left out entirely.
 */
package com.briratec.app.android.alertmessages;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.LocationUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.DeviceInfo;

import java.util.Locale;

public class AlertMessageRequestBuilder {

    private static final String TAG = "AlertMessages";

    private static final String URL_PARAM_FORMAT_STRING = "/%s/%s";
    private static final String URL_PARAM_FORMAT_INT = "/%s/%d";
    /**
     * The order of this array sets the order of segments in the URL. getStringFromParamType also
     * matches names by index, so reordering or inserting an entry changes which builder each name
     * maps to.
     */
    private static final String[] PARAMETERS = {
            "triggers",
            "brands",
            "devices",
            "apps",
            "current-app-versions",
            "last-app-versions",
            "current-firmware-versions",
            "last-firmware-versions",
            "locale",
            "last-fetched"
    };

    private final SharedPreferences mPrefs;
    private final DeviceInfo deviceInfo;
    private final int trigger;
    private final String locale;
    /**
     * Stays empty if the package lookup fails, which produces a segment "/current-app-versions/"
     * with no value after the slash.
     */
    private String currentAppVersion;

    public AlertMessageRequestBuilder(int trigger, Context context,
                                      DeviceInfo mostRecentDeviceInfo) {
        this.trigger = trigger;
        // These preferences are read later, when build runs, for the last app version, last
        // firmware version and last fetch time.
        mPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        this.deviceInfo = mostRecentDeviceInfo;
        currentAppVersion = "";
        try {
            currentAppVersion = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception in AlertMessageRequestBuilder constructor", e);
            Crashlytics.getInstance().core.logException(e);
        }
        locale = LocationUtil.getLocale(context);
    }

    public String build(RootUrl rootUrl) {
        // Every segment starts with its own slash and is appended as-is, so a base ending in a
        // slash would produce a double slash.
        String url = rootUrl.getUrlFromMap("get_alerts");
        for (String param : PARAMETERS) {
            url = url + getStringFromParamType(param);
        }
        return url;
    }

    private String getStringFromParamType(String param) {
        // A name that is not in PARAMETERS maps to "", so it adds nothing to the URL.
        return param.equals(PARAMETERS[0]) ? getTriggerString()
                : param.equals(PARAMETERS[1]) ? getBrandString()
                : param.equals(PARAMETERS[2]) ? getDeviceString()
                : param.equals(PARAMETERS[3]) ? getAppString()
                : param.equals(PARAMETERS[4]) ? getCurrentAppVersionString()
                : param.equals(PARAMETERS[5]) ? getLastAppVersionString()
                : param.equals(PARAMETERS[6]) ? getCurrentFirmwareVersionString()
                : param.equals(PARAMETERS[7]) ? getLastFirmwareVersionString()
                : param.equals(PARAMETERS[8]) ? getLocaleString()
                : param.equals(PARAMETERS[9]) ? getLastFetchedString()
                : "";
    }

    private String getTriggerString() {
        // Locale.US keeps the %d digits plain ASCII whatever the device locale is; for example,
        // trigger 2 gives "/triggers/2".
        return String.format(Locale.US, URL_PARAM_FORMAT_INT, "triggers", this.trigger);
    }

    private String getBrandString() {
        // The brand name comes from EnabledFeaturesUtil, not from deviceInfo; deviceInfo only
        // decides between that name and "-".
        return deviceInfo != null ? String.format(URL_PARAM_FORMAT_STRING, "brands", EnabledFeaturesUtil.getVendor().getName())
                : String.format(URL_PARAM_FORMAT_STRING, "brands", "-");
    }

    private String getDeviceString() {
        return deviceInfo != null ? String.format(URL_PARAM_FORMAT_STRING, "devices", EnabledFeaturesUtil.getDeviceType().getName())
                : String.format(URL_PARAM_FORMAT_STRING, "devices", "-");
    }

    private String getAppString() {
        return String.format(URL_PARAM_FORMAT_STRING, "apps", "com.briratec.app.android");
    }

    private String getCurrentAppVersionString() {
        return String.format(URL_PARAM_FORMAT_STRING, "current-app-versions", currentAppVersion);
    }

    private String getLastAppVersionString() {
        // Only trigger 1 asks SharedPreferencesUtil for the stored last app version, passing the
        // current version as the second argument; every other trigger sends "-".
        return (trigger == 1) ? String.format(URL_PARAM_FORMAT_STRING, "last-app-versions", SharedPreferencesUtil.getLastAppVersion(mPrefs, currentAppVersion))
                : String.format(URL_PARAM_FORMAT_STRING, "last-app-versions", "-");
    }

    private String getCurrentFirmwareVersionString() {
        // Returns an empty string when there is no device info and the trigger is not 2, so build
        // leaves the segment out.
        String firmwareVersionString = "";
        // Without device info, only the global trigger gets a placeholder firmware version.
        if (deviceInfo != null) {
            firmwareVersionString = String.format(URL_PARAM_FORMAT_STRING,
                    "current-firmware-versions",
                    deviceInfo.getMcuSW());
        } else if (trigger == 2) {
            firmwareVersionString = String.format(URL_PARAM_FORMAT_STRING, "current-firmware-versions", "-");
        } else {
            Log.e(TAG, "Device info is null and type != global");
        }
        return firmwareVersionString;
    }

    private String getLastFirmwareVersionString() {
        // Only trigger 0 with device info looks up the last firmware version, and it passes the
        // bare current firmware version as the fallback value.
        return (trigger == 0 && deviceInfo != null) ? String.format(URL_PARAM_FORMAT_STRING, "last-firmware-versions", SharedPreferencesUtil.getLastFirmwareVersion(mPrefs, deviceInfo.getMcuSW()))
                : String.format(URL_PARAM_FORMAT_STRING, "last-firmware-versions", "-");
    }

    private String getLocaleString() {
        return String.format(URL_PARAM_FORMAT_STRING, "locale", locale);
    }

    private String getLastFetchedString() {
        // Only trigger 2 can add this segment. For other triggers, and when the stored fetch time
        // is 0, the URL ends after the locale segment.
        String lastFetchedString = "";
        if (trigger == 2) {
            long lastFetched = SharedPreferencesUtil.getLastFetchedMessages(mPrefs);
            lastFetchedString = (lastFetched == 0) ? ""
                    : String.format(Locale.US, URL_PARAM_FORMAT_INT, "last-fetched", lastFetched / 1000);
        }
        return lastFetchedString;
    }
}
