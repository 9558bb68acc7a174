/*
 * Stores app state in Android SharedPreferences. Methods that take a Context use the private
 * "user" file from getUserPrefs, the tutorial flag uses the default preferences file, and methods
 * that take a SharedPreferences use whatever file the caller passes. Most setters write with
 * apply, which is asynchronous, while the user record and the root URL map can be written with
 * commit, which blocks and returns success. The user and device info are stored as Gson JSON text,
 * and tiles, sleep types, notification settings and the URL map as org.json text. Some pairs
 * depend on call order: the version getters seed their key on first read, and the weather delta
 * reads the baseline that resetWeatherAlertValues stores.
 */
package com.briratec.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.model.User;
import com.briratec.app.tiles.DraggableTileView;
import com.briratec.sdk.DeviceInfo;
import com.briratec.sdk.datatypes.BriratecManufacturer;
import com.briratec.sdk.datatypes.BriratecVendor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtil {

    private static final String TAG = "SharedPreferencesUtil";

    /**
     * Returns null when context is null; of the Context-taking methods here, only
     * getDeviceInfo(Context) checks for that before using the result.
     */
    public static SharedPreferences getUserPrefs(Context context) {
        return context == null ? null :
                context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static String getLast500DailyStepsDate(SharedPreferences sharedPref) {
        // Returns "" until reached500DailySteps has stored a date string.
        return sharedPref.getString("last500DailyStepsDate", "");
    }

    public static void reached500DailySteps(SharedPreferences sharedPref,
                                        String date) {
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        prefsEditor.putString("last500DailyStepsDate", date);
        prefsEditor.apply();
    }

    public static void removeUserFromSharedPref(SharedPreferences sharedPref) {
        // Acts only when a "user" key exists; otherwise nothing is removed at all.
        if (sharedPref.contains("user")) {
            SharedPreferences.Editor prefsEditor = sharedPref.edit();
            // On Android, putting a null string removes the key.
            prefsEditor.putString("user", null);
            prefsEditor.apply();
            // A second editor then clears every key in the passed preferences file, not only the
            // user entry, so etags, sync flags and counters kept there are wiped too.
            sharedPref.edit().clear().apply();
        }
    }

    // Store the etag for the given type
    public static void setEtag(SharedPreferences sharedPref,
                               String ETag,
                               String type) {
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        // Each type gets its own key; for example, type "user" gives "user_etag".
        String sharedPrefsKey = type + "_etag";
        prefsEditor.putString(sharedPrefsKey, ETag);
        prefsEditor.apply();
    }

    public static String getEtag(SharedPreferences sharedPref, String type) {
        String sharedPrefsKey = type + "_etag";
        // "" means no etag has been stored for this type.
        return sharedPref.getString(sharedPrefsKey, "");
    }

    public static User getUserFromSharedPref(SharedPreferences sharedPref) {
        Gson gson = new Gson();
        String json = sharedPref.getString("user", "");
        // With no stored user the text is "", for which Gson returns null, so callers get null
        // rather than an empty User.
        return gson.fromJson(json,  User.class);
    }

    public static void putUserIntoSharedPref(SharedPreferences sharedPref, User user) {
        // The write is asynchronous; putUserIntoSharedPrefImmediate blocks instead and reports
        // whether the write succeeded.
        putUserIntoSharedPrefHelper(sharedPref, user).apply();
    }

    /**
     * Put specified user into shared preferences *immediately* (with commit as opposed to apply)
     */
    public static boolean putUserIntoSharedPrefImmediate(SharedPreferences sharedPref, User user) {
        Log.i("INFO", "User: Pebble ID:" + user.getPebbleId());
        // commit writes before returning and gives false if the write failed.
        return putUserIntoSharedPrefHelper(sharedPref, user).commit();
    }

    /**
     * Returns the editor without saving, so each caller chooses apply or commit; the annotation
     * silences the lint warning about an editor that is never committed here.
     */
    @SuppressLint("CommitPrefEdits")
    private static SharedPreferences.Editor putUserIntoSharedPrefHelper(SharedPreferences sharedPref, User user) {
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        return prefsEditor.putString("user", json);
    }

    public static void putTileConfiguration(SharedPreferences sharedPref, JSONArray tilesList) {
        // Stores the array as its JSON text, which getTileConfiguration parses back.
        sharedPref.edit().putString("tiles_configuration", tilesList.toString()).apply();
    }

    public static void putTileConfiguration(SharedPreferences sharedPref, List<DraggableTileView.TileSaveType> tilesList) {
        JSONArray tilesListJson = new JSONArray();
        for (DraggableTileView.TileSaveType tileSaveType : tilesList) {
            // Each tile is stored by its enum name in list order, so the saved order is the order
            // read back.
            tilesListJson.put(tileSaveType.name());
        }
        putTileConfiguration(sharedPref, tilesListJson);
    }

    public static List<DraggableTileView.TileSaveType> getTileConfiguration(SharedPreferences sharedPref) {
        List<DraggableTileView.TileSaveType> retval = new ArrayList<DraggableTileView.TileSaveType>();

        try {
            // With nothing stored, the fallback "" is not valid JSON, so parsing throws and an
            // empty list is returned.
            JSONArray tileConfigJson = new JSONArray(sharedPref.getString("tiles_configuration", ""));

            for (int i = 0; i < tileConfigJson.length(); i++) {
                DraggableTileView.TileSaveType tileSaveType =
                        DraggableTileView.TileSaveType.getTileSaveTypeFromName(tileConfigJson.getString(i));
                // Entries for which getTileSaveTypeFromName gives null are dropped, so the list
                // can be shorter than the stored array.
                if (tileSaveType != null) {
                    retval.add(tileSaveType);
                }
            }
        }
        catch (JSONException e) {
            // Any JSON failure, including one part way through the loop, is logged and reported,
            // and the tiles collected so far are still returned.
            Log.e(TAG, e.getMessage());
            Crashlytics.getInstance().core.logException(e);
        }

        return retval;
    }

    public static void savePeripheralActivityTotals(SharedPreferences sharedPreferences, JSONObject totals) {
        sharedPreferences.edit().putString("peripheral_activity_totals", totals.toString()).apply();
    }

    private static final String PREF_HOME_TAG =  "pref_home_tag";

    public static String getHomeFragmentTag(SharedPreferences prefs) {
        // With nothing stored, falls back to the tag of the default home fragment type.
        return prefs.getString(PREF_HOME_TAG, BriratecMainActivity.FragmentType.getDefaultHomeType().getTag());
    }

    public static void setHomeFragmentTag(SharedPreferences prefs, String tag) {
        prefs.edit().putString(PREF_HOME_TAG, tag).apply();
    }

    public static long getSleepStartTime(SharedPreferences prefs) {
        // Returns -1 when no start time is stored, including after eraseSleepStartTime.
        return prefs.getLong("sleep_start", -1l);
    }

    public static void setSleepStartTime(SharedPreferences prefs, long startTime) {
        prefs.edit().putLong("sleep_start", startTime).apply();
    }

    public static void eraseSleepStartTime(SharedPreferences prefs) {
        // Removes the key rather than storing a marker, so getSleepStartTime reports -1 again.
        prefs.edit().remove("sleep_start").apply();
    }

    public static int getSleepMinutes(SharedPreferences prefs) {
        return prefs.getInt("sleep_minutes", 0);
    }

    public static void setSleepMinutes(SharedPreferences prefs, int minutes) {
        prefs.edit().putInt("sleep_minutes", minutes).apply();
    }

    public static String getSleepTypeMinutes(SharedPreferences prefs) {
        // The fallback is the text of a three-zero array, the same shape setSleepTypeMinutes
        // writes; callers receive text, not numbers.
        return prefs.getString("sleep_type_minutes", "[0, 0, 0]");
    }

    /**
     * minutes needs at least three entries, and only indexes 0 to 2 are stored; for example, {30,
     * 90, 45} becomes "[30,90,45]". A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static void setSleepTypeMinutes(SharedPreferences prefs, int[] minutes) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        jsonArray.put(0, minutes[0]);
        jsonArray.put(1, minutes[1]);
        jsonArray.put(2, minutes[2]);

        prefs.edit().putString("sleep_type_minutes", jsonArray.toString()).apply();
    }

    public static int getMedianHeartRateValue(SharedPreferences prefs) {
        return prefs.getInt("median_heart_rate", 0);
    }

    public static void setMedianHeartRateValue(SharedPreferences prefs, int minutes) {
        prefs.edit().putInt("median_heart_rate", minutes).apply();
    }

    public static long getHeartRateLastUpdated(SharedPreferences prefs) {
        return prefs.getLong("heart_rated_last_updated", 0l);
    }

    public static void setHeartRateLastUpdated(SharedPreferences prefs, long minutes) {
        prefs.edit().putLong("heart_rated_last_updated", minutes).apply();
    }

    public static long getBatteryLevelReminderTime(SharedPreferences preferences) {
        return preferences.getLong("battery_level_reminder_time", 0);
    }

    public static void setBatteryLevelReminderTime(SharedPreferences preferences, long time) {
        preferences.edit().putLong("battery_level_reminder_time", time).apply();
    }

    // Touch settings default to on, except weather alerts
    public static boolean getTouchSetting(SharedPreferences preferences, String setting) {
        // For example, with nothing stored, "incoming_calls_on" gives true and "weather_alerts_on"
        // gives false; a stored value always overrides the default.
        return preferences.getBoolean(setting, !setting.equals("weather_alerts_on"));
    }

    public static void setTouchSetting(SharedPreferences preferences, String setting, boolean value) {
        preferences.edit().putBoolean(setting, value).apply();
    }

    public static void setForceUpdate(Context context, boolean forceUpdate) {
        getUserPrefs(context).edit().putBoolean("force_update", forceUpdate).apply();
    }

    public static boolean getForceUpdate(Context context) {
        return getUserPrefs(context).getBoolean("force_update", false);
    }

    public static void setLastSync(Context context, long lastSync) {
        getUserPrefs(context).edit().putLong("last_sync", lastSync).apply();
    }

    public static long getLastSync(Context context) {
        return getUserPrefs(context).getLong("last_sync", 0);
    }

    public static void saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
        SharedPreferences  sharedPref = getUserPrefs(context);

        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        Gson gson = new Gson();
        // Gson turns the DeviceInfo fields into JSON text; both getDeviceInfo overloads read it
        // back and give null while nothing is stored.
        String json = gson.toJson(deviceInfo);
        prefsEditor.putString("device_info", json).apply();
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        SharedPreferences sharedPref = getUserPrefs(context);

        // A null context yields null here instead of reaching the preferences.
        if (sharedPref == null){
            return null;
        } else {
            Gson gson = new Gson();
            String json = sharedPref.getString("device_info", "");
            return gson.fromJson(json, DeviceInfo.class);
        }
    }

    /**
     * Same read as the Context overload, but against the caller's preferences and with no null
     * check.
     */
    public static DeviceInfo getDeviceInfo(SharedPreferences prefs) {
        Gson gson = new Gson();
        String json = prefs.getString("device_info", "");
        return gson.fromJson(json, DeviceInfo.class);
    }

    // Returns the number of times the event for the given key has been counted today (by day of year).
    public static int getDailyCount(Context context, String key){
        SharedPreferences sharedPref = getUserPrefs(context);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        // "DailyCountKey" holds a single day-of-year shared by every counter key, not one day per
        // key.
        int prevDate = sharedPref.getInt("DailyCountKey", -1);
        int curDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int returnVal;

        if (prevDate == curDate) { // increase the number
            // Same day: this key's stored count plus one; for example, a stored 2 gives 3.
            int temp = sharedPref.getInt(key, 0);
            returnVal = temp + 1;

        } else { // new day: start the count at one and remember the current day
            returnVal = 1 ;
            // The new day is recorded here, so a later call on the same day with a different key
            // finds a matching day and adds one to whatever that key already holds.
            prefsEditor.putInt("DailyCountKey", curDate);
        }

        // The count, and on a new day the day marker, go out in one apply.
        prefsEditor.putInt(key, returnVal).apply();
        return returnVal;
    }

    /**
     * Generates a unique number, sequentially up to number of integers,
     * and persists this number, so as to provide a unique number for the next file
     * to write logs to
     * @return next available number
     */
    public static int getAvailableLogFilenameNumber(Context context){
        SharedPreferences sharedPreferences = getUserPrefs(context);
        // Hands out the stored number and saves the next one; for example, a stored 0 returns 0
        // and leaves 1 for the next call.
        int returnValue = sharedPreferences.getInt("log_file_name_count", 0);
        int nextValue = returnValue + 1;
        // Once the next value would exceed Integer.MAX_VALUE - 5 it wraps to 0, so numbers repeat
        // only after that many calls.
        if(nextValue > Integer.MAX_VALUE - 5){ // don't go up to max value just yet
            nextValue = 0;
        }
        sharedPreferences.edit().putInt("log_file_name_count", nextValue).apply();
        return returnValue;
    }

    public static void removeSavedManufacturerAndVendor(Context context){
        // Both keys are removed in a single apply.
        getUserPrefs(context).edit().remove("manufacturer_id").remove("vendor_id").apply();

    }

    public static void saveManufacturer(Context context, BriratecManufacturer manufacturer){
        SharedPreferences sharedPreferences = getUserPrefs(context);
        // only save if the sdk provides this value (non-null)
        if (manufacturer != null) {
            // Stored as its toString text, which getSavedManufacturer passes to valueOf.
            sharedPreferences.edit().putString("manufacturer_id", manufacturer.toString()).apply();
        }
    }

    public static BriratecManufacturer getSavedManufacturer(Context context){
        String id = getUserPrefs(context).getString("manufacturer_id", null);
        // null means nothing was saved; valueOf throws IllegalArgumentException if the stored text
        // is not one of the enum's constant names.
        return (id != null ? BriratecManufacturer.valueOf(id) : null);
    }

    public static void saveVendor(Context context, BriratecVendor vendor){
        SharedPreferences sharedPreferences = getUserPrefs(context);
        // only save if the sdk provides this value (non-null)
        if (vendor != null) {
            sharedPreferences.edit().putString("vendor_id", vendor.toString()).apply();
        }
    }

    public static BriratecVendor getSavedVendor(Context context){
        String id = getUserPrefs(context).getString("vendor_id", null);
        // As for manufacturers: null when nothing is saved, and valueOf throws
        // IllegalArgumentException on text that is not a constant name.
        return (id != null ? BriratecVendor.valueOf(id) : null);
    }

    public static void saveFeatures(Context context, String featureSet){
        SharedPreferences sharedPreferences = getUserPrefs(context);
        sharedPreferences.edit().putString("features", featureSet).apply();
    }

    public static String loadFeatures(Context context){
        // Returns null, not "", when no feature set has been saved.
        return getUserPrefs(context).getString("features", null);
    }

    public static boolean hasSeenTutorial(Context context) {
        // Kept in the default preferences file, which is separate from the "user" file used by the
        // Context-taking methods.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_seen_tutorial", false);
    }

    public static void setHasSeenTutorial(Context context, boolean seen){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("has_seen_tutorial", seen)
                .apply();
    }

    public static void setHasSeenTutorial(Context context){
        setHasSeenTutorial(context, true);
    }

    public static void resetWeatherAlertValues(SharedPreferences sharedPrefs, int currentSteps) {
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Turns step checking on, takes currentSteps as the baseline for getWeatherStepDelta and
        // clears the sent flag, all in one apply.
        editor.putBoolean("check_weather_steps", true);
        editor.putInt("weather_start_step_count", currentSteps);
        editor.putBoolean("weather_alert_sent", false);

        editor.apply();
    }

    public static void cancelWeatherAlertValues(SharedPreferences sharedPrefs) {
        // Only turns step checking off; the baseline and the sent flag keep their values.
        sharedPrefs.edit().putBoolean("check_weather_steps", false).apply();
    }

    public static int getWeatherStepDelta(SharedPreferences sharedPrefs, int steps) {
        // For example, a baseline of 1200 and steps of 1500 give 300; with no baseline stored it
        // is 0, so the delta is the full step count.
        return steps - sharedPrefs.getInt("weather_start_step_count", 0);
    }

    /**
     * The first call with nothing stored seeds the key and reports false; after that it reports
     * true, for example stored "1.0" against current "1.1", until updateLastAppVersion stores the
     * current version.
     */
    public static boolean getJustUpgradedApp(SharedPreferences mPrefs, String currentAppVersion) {
        // just upgraded to new version if the stored value isn't the current value
        return !getLastAppVersion(mPrefs, currentAppVersion).equals(currentAppVersion);
    }

    /**
     * Same rule as for the app version: false on the seeding call, then true on any mismatch until
     * updateLastFirmwareVersion is called.
     */
    public static boolean getJustUpgradedFirmware(SharedPreferences mPrefs, String currentFirmwareVersion) {
        // just upgraded to new version if the stored value isn't the current value
        return !getLastFirmwareVersion(mPrefs, currentFirmwareVersion).equals(currentFirmwareVersion);
    }

    public static String getLastAppVersion(SharedPreferences mPrefs, String currentAppVersion) {
        String lastAppVersion = mPrefs.getString("last_app_version", null);
        if (lastAppVersion == null) { // then just initialize to current version
            lastAppVersion = currentAppVersion;
            // The local value is returned at once, so the result does not wait for the
            // asynchronous write.
            updateLastAppVersion(mPrefs, currentAppVersion);
        }

        return lastAppVersion;
    }

    public static String getLastFirmwareVersion(SharedPreferences mPrefs, String currentFirmwareVersion) {
        String lastFirmwareVersion = mPrefs.getString("last_firmware_version", null);
        if (lastFirmwareVersion == null) { // then just initialize to current version
            lastFirmwareVersion = currentFirmwareVersion;
            updateLastFirmwareVersion(mPrefs, currentFirmwareVersion);
        }

        return lastFirmwareVersion;
    }

    public static long getLastFetchedMessages(SharedPreferences mPrefs) {
        return mPrefs.getLong("last_fetched_messages", 0);
    }

    public static void setLastFetchedMessagesNow(SharedPreferences mPrefs) {
        // Stores wall-clock milliseconds at the moment of the call; getLastFetchedMessages returns
        // 0 before the first call.
        mPrefs.edit().putLong("last_fetched_messages", System.currentTimeMillis()).apply();
    }

    public static void updateLastAppVersion(SharedPreferences mPrefs, String currentAppVersion) {
        mPrefs.edit().putString("last_app_version", currentAppVersion).apply();
    }

    public static void updateLastFirmwareVersion(SharedPreferences mPrefs, String currentFirmwareVersion) {
        mPrefs.edit().putString("last_firmware_version", currentFirmwareVersion).apply();
    }

    public static void setDontShowUpdate(Context context, boolean value) {
        Log.v(TAG, "setting dontShowUpdate to " + value);
        getUserPrefs(context).edit().putBoolean("dont_show_update", value).apply();
    }

    public static boolean getDontShowUpdate(Context context) {
        return getUserPrefs(context).getBoolean("dont_show_update", false);
    }


    public static boolean getNewAppInstalled(Context context) {
        return getUserPrefs(context).getBoolean("new_app_installed", false);
    }

    public static void setNewAppInstalled(Context context, boolean value) {
        getUserPrefs(context).edit().putBoolean("new_app_installed", value).apply();
    }

    // Gather all of the current notification settings into JSON
    public static String getNotificationSettingsJSON(Context context) {
        SharedPreferences prefs = getUserPrefs(context);

        JSONObject jsonWrapper = new JSONObject();
        JSONObject json = new JSONObject();

        // Same four keys as in saveNotificationSettingsFromJSON; for the round trip to work, a key
        // added to one list must also be added to the other.
        String[] settingsArray = new String[] { "incoming_calls_on",
                "text_messages_on",
                "meetings_on",
                "weather_alerts_on" };

        try {
            for (String savedSetting : settingsArray) {
                // Unset settings are written with getTouchSetting's defaults, so all four always
                // appear; for example, when nothing is stored, "incoming_calls_on" is true and
                // "weather_alerts_on" is false.
                json.put(savedSetting, getTouchSetting(prefs, savedSetting));
            }
            jsonWrapper.put("notification_settings", json);
        }
        catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
        }

        return jsonWrapper.toString();
    }

    // Save notification settings from JSON
    public static void saveNotificationSettingsFromJSON(Context context, String notificationSettingsJSON) {
        SharedPreferences prefs = getUserPrefs(context);

        JSONObject notificationSettings = null;
        try {
            // Expects the shape getNotificationSettingsJSON produces; malformed text or a missing
            // "notification_settings" object is reported, and nothing is saved.
            notificationSettings = new JSONObject(notificationSettingsJSON).getJSONObject("notification_settings");
        }
        catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
        }

        if (notificationSettings != null) {

            String[] settingsArray = new String[]{"incoming_calls_on",
                    "text_messages_on",
                    "meetings_on",
                    "weather_alerts_on"};

            try {
                for (String savedSetting : settingsArray) {
                    // Each setting is applied on its own, so if a later key is missing or not a
                    // boolean, the settings written before it stay saved and the rest keep their
                    // old values.
                    setTouchSetting(prefs, savedSetting, notificationSettings.getBoolean(savedSetting));
                }
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    public static long getLastDeviceInfoUpdatedTime(SharedPreferences mPrefs) {
        return mPrefs.getLong("last_device_info_update", 0);
    }

    public static void setLastDeviceInfoUpdatedTime(SharedPreferences mPrefs) {
        // Records the current wall-clock milliseconds; the getter returns 0 until this is first
        // called.
        mPrefs.edit().putLong("last_device_info_update", System.currentTimeMillis()).apply();
    }

    public static void saveAppLinkSettings(Context context, String appLinkSettingsJSON){
        SharedPreferences prefs = getUserPrefs(context);
        prefs.edit().putString("linked_app_settings", appLinkSettingsJSON).apply();
    }

    public static String getAppLinkSettings(Context context){
        // Returns "" when no linked app settings have been saved.
        return getUserPrefs(context).getString("linked_app_settings", "");
    }

    // save the root URL map JSON
    public static boolean putUrlMapIntoSharedPrefs(SharedPreferences userPrefs, String urlMapString) {
        // commit writes synchronously and returns whether it succeeded, unlike the apply-based
        // setters.
        return userPrefs.edit().putString("root_url_map", urlMapString).commit();
    }

    // retrieve the root URL map as a key to URL map
    public static HashMap<String, String> getUrlMapFromSharedPrefs(SharedPreferences mPrefs) {
        HashMap<String, String> urlMap = new HashMap<String, String>();
        JSONObject urlJson = null;

        try {
             // The fallback "{}" makes a missing map parse as an empty object, which gives an
             // empty HashMap.
             urlJson = new JSONObject(mPrefs.getString("root_url_map", "{}"));
        }
        catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
        }

        if (urlJson != null) {
            Iterator<String> iterator = urlJson.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // Values are stored through toString, so a number or nested object is kept as
                    // its text form.
                    urlMap.put(key, urlJson.get(key).toString());
                }
                catch (JSONException e) {
                    Crashlytics.getInstance().core.logException(e);
                }
            }

        }

        return urlMap;
    }

    public static void removeUrlMapFromSharedPrefs(SharedPreferences userPrefs) {
        // Removes the map only when it is present.
        if (hasRootUrlMap(userPrefs)) {
            userPrefs.edit().remove("root_url_map").apply();
        }
    }

    public static boolean hasRootUrlMap(SharedPreferences userPrefs) {
        return userPrefs.contains("root_url_map");
    }

    public static void setNeedsSync(SharedPreferences userPrefs, boolean value) {
        userPrefs.edit().putBoolean("needs_sync", value).apply();
    }

    public static void setNeedsSync(SharedPreferences userPrefs) {
        // Same effect as setNeedsSync(userPrefs, true).
        userPrefs.edit().putBoolean("needs_sync", true).apply();
    }

    public static boolean needsSync(SharedPreferences userPrefs) {
        // Returns false until a sync flag has been stored.
        return userPrefs.getBoolean("needs_sync", false);
    }
}
