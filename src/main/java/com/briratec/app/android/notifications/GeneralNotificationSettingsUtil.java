/*
 * Keeps a local table of per-app notification toggles in step with installed packages, user edits
 * and a server list of enabled apps, and decides whether an intercepted notification is reposted.
 * populateGeneralNotificationTable seeds the table from installed launchable apps plus a JSON list
 * of enabled apps; install, removal and user-update events then change single rows, each running
 * its database work in an AsyncTask. After a non-empty user update, enabled rows are read back and
 * posted to the server in the same enabled_apps JSON shape the seeding step parses. Notifications
 * are reposted only for apps whose toggle state is 1.
 */
package com.briratec.app.android.notifications;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.model.database.table.GeneralNotificationSettingsTable;
import com.briratec.app.services.BackgroundService;
import com.briratec.app.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralNotificationSettingsUtil {

    private static final String TAG = "GeneralNotifications";

    /**
     * JSON keys shared by the settings serializer, the parsed enabled_apps entries and the payload
     * sent to the server.
     */
    private static final String PACKAGE_ID = "packageId";
    private static final String APP_NAME = "appName";
    private static final String TOGGLE_STATE = "toggleState";
    private static final String LOCALLY_INSTALLED = "locallyInstalled";

    /**
     * Serializes the settings to JSON
     */
    public static JSONObject toJSONObject(GeneralNotificationSettings settings) throws JSONException {
        // Writes all four fields; fromJSONobject reads the same keys back, so a round trip
        // restores an equal set of values.
        JSONObject json = new JSONObject();
        json.put(PACKAGE_ID, settings.getPackageId());
        json.put(APP_NAME, settings.getAppName());
        json.put(TOGGLE_STATE, settings.getToggleState());
        json.put(LOCALLY_INSTALLED, settings.isLocallyInstalled());
        return json;

    }
    public static GeneralNotificationSettings fromJSONobject(JSONObject json) throws JSONException {
        GeneralNotificationSettings settings = new GeneralNotificationSettings();
        // Each getter throws JSONException if its key is missing or holds an incompatible type, so
        // the exception propagates instead of a partially filled object being returned.
        settings.setPackageId(json.getString(PACKAGE_ID));
        settings.setAppName(json.getString(APP_NAME));
        settings.setToggleState(json.getInt(TOGGLE_STATE));
        settings.setLocallyInstalled(json.getBoolean(LOCALLY_INSTALLED));
        return settings;
    }

    /**
     * Rebuilds the whole table: every launchable installed app gets a row, toggled on if it
     * appears in the enabled_apps list, and listed apps not found among launchable installed apps
     * are added as toggled on but not locally installed. For example, a list naming A (installed,
     * launchable) and B (not installed) yields A with state 1, B with state 1 and locallyInstalled
     * false, and every other launchable app with state 0.
     */
    public static void populateGeneralNotificationTable(Context context, String preEnabledSettingsJSON) {
        Log.i(TAG, "fetching list of installed apps from package manager");
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        final List<GeneralNotificationSettings> settingsList = new ArrayList<>();

        // list of enabled apps to lookup client or batch enabled apps in place of installed apps
        Map<String, Boolean> packageIdMap = new HashMap<>();
        // Values in packageIdMap start false and flip to true once the package is matched below;
        // names are kept only for rows created for unmatched packages. A duplicated package ID
        // keeps the last name read.
        Map<String, String> appNameMap = new HashMap<>();

        if (isValidEnabledAppJSON(preEnabledSettingsJSON)) {
            try {
                JSONObject json = new JSONObject(preEnabledSettingsJSON);
                JSONArray enabledApps = json.getJSONArray("enabled_apps");
                for (int i = 0; i < enabledApps.length(); i++) {
                    JSONObject app = enabledApps.getJSONObject(i);
                    packageIdMap.put(app.getString(PACKAGE_ID), false);
                    appNameMap.put(app.getString(PACKAGE_ID), app.getString(APP_NAME));
                }
            } catch (JSONException e) {
                // A parse failure partway through keeps the entries already read, so the table may
                // be built from part of the list.
                Log.e(TAG,"exception in populateGeneralNotificationTable() with input " + preEnabledSettingsJSON,e);
                Crashlytics.getInstance().core.logException(e);
            }
        }

        for (ApplicationInfo packageInfo : packages) {
            // Apps without a launch intent get no row here, and a listed one left unmatched is
            // later written as not locally installed.
            if (isLaunchable(pm,packageInfo.packageName)) {
                int toggleState = 0; // default: off
                // batch says enabled
                if (packageIdMap.containsKey(packageInfo.packageName)) {
                    toggleState = 1;
                    packageIdMap.put(packageInfo.packageName, true); // used later to find what was missing
                }

                // batch is empty, and this is our app (diff: leave on by default for us)
                if (packageInfo.packageName.equals("com.briratec.app.android") && packageIdMap.isEmpty()){
                    toggleState = 1;
                }

                GeneralNotificationSettings settings = new GeneralNotificationSettings();
                settings.setPackageId(packageInfo.packageName);
                settings.setAppName(packageInfo.loadLabel(pm).toString());
                settings.setToggleState(toggleState);
                settings.setLocallyInstalled(true);
                settingsList.add(settings);
            }
        }
        // deal with uninstalled apps in the list
        for (String key : packageIdMap.keySet()) {
            // Only entries never matched above reach here; their name comes from the JSON entry.
            if (! packageIdMap.get(key)) {
                GeneralNotificationSettings settings = new GeneralNotificationSettings();
                settings.setPackageId(key);
                settings.setAppName(appNameMap.get(key));
                settings.setToggleState(1);
                settings.setLocallyInstalled(false);
                settingsList.add(settings);
            }
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Clearing before inserting makes the table exactly settingsList; running them in
                // the other order would wipe the new rows.
                GeneralNotificationSettingsTable.clearAll(context);
                GeneralNotificationSettingsTable.addGeneralNotificationSettingsList(context, settingsList);
                return null;
            }
        }.execute();
    }

    /**
     * Reads the sorted rows off the main thread and hands the result to the activity on the main
     * thread in onPostExecute.
     */
    public static void populateGeneralNotificationSettingsListFromTable(final Context context) {

        Log.i(TAG,"listing installed apps from table");

        new AsyncTask<Void, Void, ArrayList<GeneralNotificationSettings>>() {

            @Override
            protected ArrayList<GeneralNotificationSettings> doInBackground(Void... params) {
                return GeneralNotificationSettingsTable.getSortedGeneralNotificationSettings(context);
            }

            @Override
            protected void onPostExecute (ArrayList<GeneralNotificationSettings> settingsList) {

                // An empty table triggers a fetch from the server instead of showing an empty
                // list; the context must be a BriratecMainActivity.
                if (settingsList.isEmpty()) {
                    ((BriratecMainActivity)context).sendGeneralNotificationGetRequest();
                } else {
                    ((BriratecMainActivity)context).setUpGeneralNotificationSettingsFragmentCallback(settingsList);
                }

            }
        }.execute();

    }

    /**
     * Writes the given rows in the background, then, only for a non-empty collection, re-reads the
     * enabled rows and sends them to the server.
     */
    public static void updateGeneralNotificationSettingsTable(final Context context, final Collection<GeneralNotificationSettings> settingsCollection) {
        Log.i(TAG,"updating general notification settings");

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                GeneralNotificationSettingsTable.updateGeneralNotificationSettingsCollection(context, settingsCollection);
                return null;
            }

            @Override
            protected void onPostExecute (Void nothing) {
                if (settingsCollection.size() > 0) {
                    // Runs after doInBackground finishes, so the enabled rows read for the server
                    // already include this update.
                    persistSettingsToServer(context);
                }
            }
        }.execute();
    }

    public static void onIncomingNotification(final Context context, final String packageId, final String notificationText) {
        Log.i(TAG,"incoming notification caught: " + packageId);
        new AsyncTask<Void, Void, GeneralNotificationSettings>() {
            @Override
            protected GeneralNotificationSettings doInBackground(Void... params) {

                return GeneralNotificationSettingsTable.getSettingsFromPackageId(context, packageId);
            }

            @Override
            protected void onPostExecute(GeneralNotificationSettings settings) {
                // Null means the package has no row; states 0 (off) and 2 (newly installed) are
                // both treated as not enabled.
                if (settings != null && settings.getToggleState() == 1) {
                    Log.i(TAG, "app enabled. building general notification.");
                    buildAndSendGeneralNotification(context, settings, notificationText);
                }
                else {
                    Log.i(TAG, "app not enabled.  no notification sent.");
                }
            }
        }.execute();
    }

    /**
     * Needs a context that is a BackgroundService. With text "Hi" from an app named "Mail", the
     * title is "Mail:" and the body "Hi"; null or empty text gives title "Mail" and an empty body.
     */
    private static void buildAndSendGeneralNotification(Context context, GeneralNotificationSettings settings, final String notificationText) {
        String body = "";
        String title = "";
        if (notificationText != null && notificationText.length() > 0) {
            body = notificationText;
            title = String.format("%s:", settings.getAppName());
        }
        else {
            title = settings.getAppName();
        }
        ((BackgroundService)context).postGeneralNotification(body, title);
    }

    /**
     * Reads the secure setting listing enabled notification listener components and reports true
     * when this app's package name appears anywhere in it; an unset value gives false.
     */
    public static boolean isNotificationAccessOn(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");

        if (flat != null ) {
            if (flat.contains(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only launchable packages get a row, marked state 2 and locally installed, and the new-app
     * shared preference flag is set before the row is written in the background.
     * getApplicationInfo throws NameNotFoundException to the caller if the package cannot be
     * found.
     */
    public static void onPackageAdded(Context context, String packageId) throws PackageManager.NameNotFoundException {
        
        PackageManager pm = context.getPackageManager();

        if (isLaunchable(pm, packageId)) {
            final GeneralNotificationSettings settings = new GeneralNotificationSettings();
            settings.setPackageId(packageId);
            int flags = 8388608;
            ApplicationInfo info = pm.getApplicationInfo(packageId, flags);
            settings.setAppName(info.loadLabel(pm).toString());
            settings.setToggleState(2); // newly installed app
            settings.setLocallyInstalled(true);
            SharedPreferencesUtil.setNewAppInstalled(context, true);

            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    GeneralNotificationSettingsTable.addOrUpdateGeneralNotificationSettings(context,settings);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Flags the package as not locally installed in the background; this method deletes nothing
     * and sets no toggle state.
     */
    public static void onPackageRemoved(Context context, final String packageId) {

        new AsyncTask<Void, Void, Void> () {

            @Override
            protected Void doInBackground(Void... params) {
                GeneralNotificationSettingsTable.setLocallyInstalled(context, packageId, false);
                return null;
            }
        }.execute();
    }

    /**
     * Reach out to server and persist settings for this user
     */
    private static void persistSettingsToServer(final Context context) {
        // Builds {"enabled_apps":[{"packageId":...,"appName":...}]} from the enabled rows, the
        // shape populateGeneralNotificationTable accepts, and needs the context to be a
        // BriratecMainActivity.
        new AsyncTask<Void, Void, List<GeneralNotificationSettings>>() {

            @Override
            protected List<GeneralNotificationSettings> doInBackground(Void... params) {
                return GeneralNotificationSettingsTable.getEnabledGeneralNotificationSettings(context);
            }

            @Override
            protected void onPostExecute(List<GeneralNotificationSettings> enabledSettings) {
                JSONObject output = new JSONObject();
                JSONArray enabledApps = new JSONArray();

                try {
                    for (GeneralNotificationSettings app : enabledSettings) {
                        JSONObject json = new JSONObject();
                        json.put(GeneralNotificationSettingsUtil.PACKAGE_ID,app.getPackageId());
                        json.put(GeneralNotificationSettingsUtil.APP_NAME, app.getAppName());
                        enabledApps.put(json);
                    }
                    output.put("enabled_apps",enabledApps);
                } catch (JSONException e) {
                    Log.e(TAG,"exception in onPostExecute()",e);
                    Crashlytics.getInstance().core.logException(e);
                }
                ((BriratecMainActivity)context).sendGeneralNotificationPostRequest(output.toString());

            }
        }.execute();

    }

    private static boolean isLaunchable(PackageManager pm, String packageId) {
        // Launchable means the package manager returns a launch intent for the package.
        return (pm.getLaunchIntentForPackage(packageId) != null);
    }

    /**
     * True only when the string is non-null, parses as an object and has enabled_apps holding an
     * array; parse failures are logged and give false, while null gives false without logging.
     */
    private static boolean isValidEnabledAppJSON(String jsonString) {
        boolean isValid = false;
        try {
            if (jsonString != null) {
                JSONObject json = new JSONObject(jsonString);
                if (json.has("enabled_apps")) {
                    // throws if "enabled_apps" is not an array
                    json.getJSONArray("enabled_apps");
                    isValid = true;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "exception in isValidEnabledAppJSON() with input " + jsonString,e);
            Crashlytics.getInstance().core.logException(e);
        }
        return isValid;
    }
}
