/*
 * Keeps process-wide vendor, device type and feature flags, and fills them from a stored or
 * freshly fetched feature-set JSON response. Both the backend and stored-prefs paths parse the
 * response into a JSONObject and pass it to enableFeaturesFromJSONObject, which sets the vendor,
 * device type, enabled features and alarm settings. The backend path first resets every feature to
 * the purchased-only set. It also saves an allowed response to shared preferences so the prefs
 * loaders can replay it later. Features unlocked by in-app purchases are merged in on every reset.
 */
package com.briratec.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.alarm.AlarmUtil;
import com.briratec.app.android.fragments.InAppPurchasesFragment;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnabledFeaturesUtil {
    /**
     * Log tag shared by the debug and error logs in this class.
     */
    private static final String TAG = "EnabledFeaturesUtil";

    /**
     * Current vendor; starts as BRIRATEC until an allowed feature response replaces it.
     */
    private static Vendor vendor = Vendor.BRIRATEC;
    /**
     * Current device type; starts as SH02 and changes only when a response's device_type matches a
     * DeviceType name.
     */
    private static DeviceType deviceType = DeviceType.SH02;

    public static Vendor getVendor() {
        return vendor;
    }

    private static void setVendor(String vendorId) {
        for(Vendor v : Vendor.values()) {
             if(v.getName().equals(vendorId)) {
                 vendor = v;
             }
        }
    }

    /**
     * This method returns the Vendor enum whose name matches the vendorId argument. Note that if the vendorId
     * argument does not match the name of any Vendor enum, the 'default' vendor enum will be returned.
     */
    private static Vendor getVendorFromString(String vendorId) {
        // Matches the vendor name exactly and case-sensitively, so "sbw" gives SBW but "SBW" falls
        // through to DEFAULT.
        for (Vendor v : Vendor.values()) {
            if (v.getName().equals(vendorId)) {
                return v;
            }
        }
        // Reached only when no constant matched: for example "xyz" yields DEFAULT and a logged
        // non-fatal exception.
        Vendor returnedVendor = Vendor.DEFAULT;

        // though we handle this gracefully, log it anyway
        Crashlytics.getInstance().core.logException(new IllegalStateException("Invalid vendor ID: " + vendorId));
        return returnedVendor;
    }

    /**
     * Resolves to SBW because "sbw" matches that constant's name; used as the vendor for users
     * with no registered device.
     */
    private static final Vendor DEFAULT_VENDOR = getVendorFromString("sbw");

    public static DeviceType getDeviceType() {
        return deviceType;
    }

    private static void setDeviceType(String deviceTypeVal) {
        // Compares against the lower-case name field ("touch", "bio"), ignoring case, not against
        // shName; an unmatched value leaves deviceType unchanged.
        for (DeviceType type : DeviceType.values()) {
            if (type.name.equalsIgnoreCase(deviceTypeVal)) {
                deviceType = type;
            }
        }
    }


    /**
     * Enables the features of all purchased in-app products that are not enabled yet.
     *
     * @return the server strings of the features that were newly enabled
     */
    public static ArrayList<String> enableFeaturesFromPurchases() {
        ArrayList<String> featuresEnabled = new ArrayList<>();
        // Only products that are purchased and whose feature is still off are changed, so a second
        // call returns an empty list.
        for (InAppPurchasesFragment.Product p : InAppPurchasesFragment.Product.values()) {
            if (p.isPurchased() && !p.getFeature().isEnabled) {
                p.getFeature().isEnabled = true;
                featuresEnabled.add(p.getFeature().serverString);
            }
        }
        return featuresEnabled;
    }


    /**
     * Applies one feature-set response and returns its "allowed" flag. It only turns features on
     * and never off, so callers that need a fresh set must reset the features first.
     */
    private static boolean enableFeaturesFromJSONObject(JSONObject response) throws JSONException {
        // Read before the allowed check, so a missing vendor_id throws JSONException even for a
        // disallowed response.
        Vendor returnedVendor = getVendorFromString(response.getString("vendor_id"));
        // A response without "allowed" counts as allowed.
        boolean allowed = response.optBoolean("allowed", true);

        if (allowed) {
            vendor = returnedVendor;
            // A missing device_type falls back to "touch", which maps to SH02.
            setDeviceType(response.optString("device_type", DeviceType.SH02.name));
            // A missing "features" array throws here after vendor and device type have already
            // been updated.
            JSONArray featuresEnabled = response.getJSONArray("features");
            for (int counter = 0; counter < featuresEnabled.length(); counter++) {
                String enabledFeature = featuresEnabled.getString(counter);
                // Strings that match no Feature are ignored.
                Feature.enableFeature(enabledFeature);
            }
            AlarmUtil.setAlarmSettingsFromJSON(response);
        }

        return allowed;
    }

    /**
     * Loads the stored feature set in the background, enables its features and then
     * notifies the activity.
     *
     * @param context
     */
    public static void getFeatureSetFromSharedPrefs(final Context context) {
        // Parsing runs off the main thread, and the result is applied in onPostExecute on the main
        // thread, where the activity callback runs.
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject response = null;
                try {
                    String featureResponseString = SharedPreferencesUtil.loadFeatures(context);
                    if (featureResponseString != null) {
                        // Nothing stored leaves response null, so onPostExecute does nothing and
                        // the activity is not notified.
                        response = new JSONObject(featureResponseString);
                    }
                } catch (JSONException e) {
                    // if we get here, the json in shared prefs is corrupt
                    SharedPreferencesUtil.saveFeatures(context, null);
                    Crashlytics.getInstance().core.logException(e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                // A null response here means either nothing was stored or the stored JSON was
                // corrupt and has been cleared.
                if (response != null) {
                    try {
                        enableFeaturesFromJSONObject(response);

                        // The context must be a BriratecMainActivity, otherwise this cast throws
                        // ClassCastException.
                        if (context != null) {
                            // notify the activity
                            ((BriratecMainActivity) context).onUpdatedFeatureSet();
                        }

                    } catch (JSONException e) {
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
            }
        }.execute();
    }

    // TODO: consolidate this code with getFeatureSetFromSharedPrefs
    public static void getFeatureSetFromSharedPrefsImmediate(final Context context) {
        // Same steps as the async loader, but it runs on the caller's thread and notifies no
        // activity.
        String featureResponseString = SharedPreferencesUtil.loadFeatures(context);
        if (featureResponseString != null) {
            try {
                JSONObject response = new JSONObject(featureResponseString);
                enableFeaturesFromJSONObject(response);

            } catch (JSONException e) {
                // if we get here, the json in shared prefs is corrupt
                SharedPreferencesUtil.saveFeatures(context, null);
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    /**
     * Reads the vendor serial from the stored feature set, or returns null.
     *
     * @param context
     */
    public static String getVendorSerialFromSharedPrefs(Context context) {
        String vendorSerial = null;
        String featureResponseString = SharedPreferencesUtil.loadFeatures(context);
        if (featureResponseString != null) {
            try {
                // Unlike the feature loaders, a parse failure here keeps the stored string and
                // only logs it.
                JSONObject response = new JSONObject(featureResponseString);
                // A stored response without vendor_serial throws, so the method returns null.
                vendorSerial = response.getString("vendor_serial");
                Log.d(TAG, "vendorSerial: " + vendorSerial);
            } catch (JSONException e) {
                Log.e(TAG, "problem getting feature set from shared prefs", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }

        return vendorSerial;
    }

    public static void getFeatureSetForSerial(Context context, User user, String deviceSerial, String deviceVersion, ServiceResultListener listener, RootUrl rootUrl) {
        // Example: serial "ABC" and version "2" give the get_serial URL plus
        // "?device_serial=ABC&version=2"; a null version drops the version part.
        String serverCall = rootUrl.getUrlFromMap("get_serial") + "?device_serial=" + deviceSerial;
        if (deviceVersion != null) {
            serverCall += "&version=" + deviceVersion;
        }
        getFeatureSetFromBackend(context, user, listener, serverCall);
    }

    public static void getFeatureSetForVendor(Context context, User user, String vendorId, ServiceResultListener listener, RootUrl rootUrl) {
        String serverCall = rootUrl.getUrlFromMap("get_enabled_features");
        // The vendor ID is appended to the get_enabled_features URL as its only query parameter.
        serverCall += "?vendor_id=" + vendorId;
        getFeatureSetFromBackend(context, user, listener, serverCall);
    }

    private static void getFeatureSetFromBackend(final Context context, User user, final ServiceResultListener listener, String serverCall) {
        // The Handler is bound to the calling thread's looper, so results are delivered on that
        // thread.
        ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(new Handler(), context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {

                String responseString = BaseRestService.getResponseStringFromBundle(resultData);
                Log.d(TAG, resultCode + "");
                Log.d(TAG, "response: " + responseString);

                // start from the purchased features only
                Feature.disableAllFeatures();

                // Only HTTP 200 is parsed; every other code is reported to the listener as not
                // licensed.
                switch (resultCode) {
                    case HttpURLConnection.HTTP_OK:
                        // Stays false if parsing throws, so the listener in the finally block
                        // reports false on a malformed body.
                        boolean allowed = false;
                        try {
                            JSONObject response = new JSONObject(responseString);
                            allowed = enableFeaturesFromJSONObject(response);

                            // Only allowed responses are saved, so the prefs loaders never replay
                            // a disallowed set.
                            if (allowed) {
                                SharedPreferencesUtil.saveFeatures(context, response.toString());
                            }

                        } catch (JSONException e) {
                            Crashlytics.getInstance().core.logException(e);
                        } finally {
                            if (listener != null) {
                                // Runs whether or not parsing succeeded, so the listener gets
                                // exactly one callback per HTTP 200 result.
                                listener.onServiceResultReceived(resultCode, allowed);
                            }
                        }
                        break;
                    default:
                        Log.e(TAG, "failure to get feature set, http code:" + resultCode);
                        if (listener != null) {
                            listener.onServiceResultReceived(resultCode, false);
                        }
                        break;
                }
            }
        };

        // The request goes to BriratecRestService as a GET, with the receiver above attached for
        // the reply.
        IntentParams params = new IntentParams.Builder(context, serverCall, resultReceiver).cls(BriratecRestService.class).build();
        Intent intent = BriratecRestService.buildGetIntent(params);

        // Adds the user's ID, expiry and access token to the request; user must be non-null.
        intent = BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());

        context.startService(intent);
    }

    /**
     * Returns a string resource for the current vendor and device type, or the caller's default
     * when no rule matches. For example, the BRIRATEC vendor with SH03 gives R.string.fusion, and
     * with SH02 returns the argument unchanged.
     */
    public static int getNameIdForSH02Plus(int theDefaultNameId) {
        // The vendor check comes first, so for that vendor every device type gets one of its two
        // names.
        if (Vendor.WALGREENS.equals(vendor)) {
            if (DeviceType.SH05_YF.equals(deviceType)) {
                theDefaultNameId = R.string.advanced_tracker;
            } else {
                theDefaultNameId = R.string.premium_tracker;
            }
        } else if (DeviceType.SH03.equals(deviceType)) {
            theDefaultNameId = R.string.fusion;
        } else if (DeviceType.SH05_YF.equals(deviceType)) {
            theDefaultNameId = R.string.bio;
        }
        return theDefaultNameId;
    }

    /**
     * Called when no device is registered; requests the feature set of the default vendor.
     */
    public static void onNoDeviceRegistered(Context context, User user, ServiceResultListener listener, RootUrl rootUrl) {
        // Uses SBW's name, "sbw", as the vendor_id query value.
        getFeatureSetForVendor(context, user, DEFAULT_VENDOR.getName(), listener, rootUrl);
    }

    /**
     * Each constant's enabled flag is shared by the whole process and set from both server
     * responses and purchases.
     */
    public enum Feature {
        TEAM_UP("team up"),
        CHAT_TILE("chat"),
        LEADERBOARD_TILE("leaderboard"),
        FIND_FRIENDS("find friends"),
        APP_GALLERY("app gallery"),
        WALGREENS_REWARDS("walgreens rewards"),
        MYLAND("myland"),
        SMS_ALERT("sms alert"),
        INCOMING_CALL_ALERT("incoming call alert"),
        MEETING_REMINDERS("meeting reminders"),
        GENERAL_NOTIFICATIONS("general notifications"),
        MUSIC_CONTROL("music control"),
        WEATHER("weather"),
        HEART_RATE("heartrate"),
        VIBRATING_ALARM("vibrating alarm"),
        PAIN_JOURNAL("pain journal"),
        ANXIETY_JOURNAL("anxiety journal"),
        SLEEP_JOURNAL("sleep journal"),
        SUPPORT_TILE("support tile");

        /**
         * Must equal, case-sensitively, a string in the server's "features" array for the feature
         * to be enabled.
         */
        private final String serverString;
        private boolean isEnabled; // initialized to false

        Feature(String theServerString) {
            this.serverString = theServerString;
            this.isEnabled = false;
        }

        public boolean isEnabled() {
            return this.isEnabled;
        }

        public static void enableFeature(String serverString) {
            for (Feature feature : values()) {
                // More than one constant could match if two shared a server string; every match is
                // enabled.
                if (feature.serverString.equals(serverString)) {
                    feature.isEnabled = true;
                }
            }
        }

        /**
         * Disables every feature, then re-enables the ones unlocked by in-app purchases.
         */
        public static void disableAllFeatures() {
            for (Feature feature : values()) {
                feature.isEnabled = false;
            }
            // Re-applies purchased features, so a purchase stays enabled even when the server's
            // list omits it.
            enableFeaturesFromPurchases();
        }


    }

    /**
     * Device types that can be returned by the vendor features call.
     */
    public enum DeviceType {
        PLAY("play", R.string.play, "play"),
        SH01("band", R.string.band, "sh01"),
        SH02("touch", R.string.touch, "sh02"),
        SH03("fusion", R.string.fusion, "sh03"),
        SH03P("fusionlite", R.string.sh03p, "sh03p"),
        SH05_YF("bio", R.string.bio, "sh05");

        private final int brandedName;
        /**
         * Matched case-insensitively against the response's device_type.
         */
        private final String name;
        private final String shName;

        DeviceType(String name, int brandedName, String shName) {
            this.name = name;
            this.brandedName = brandedName;
            this.shName = shName;
        }

        public String getName() {
            return name;
        }

        public String getShName() {
            return shName;
        }

        public int getBrandedName() {
            return brandedName;
        }

    }

    public enum Vendor {
        BRIRATEC("briratec"),
        WALGREENS("walgreens"),
        THREE_PLUS("3plus"),
        THREE_SIXTY("3sixt"),
        ACER("acer"),
        SBW("sbw"),
        E3("e3"),
        PFIZER("pfizer"),
        HITEC("hitec"),
        THREE_PLUS_DEMO_ONE("3plus_demo_1"),
        THREE_PLUS_DEMO_TWO("3plus_demo_2"),
        // fallback when a vendor ID is not recognized
        DEFAULT("default");

        /**
         * Matched exactly against the response's vendor_id.
         */
        private final String name;

        Vendor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface ServiceResultListener {
        /**
         * isVendorLicensed carries the response's allowed flag, or false for a non-200 code or an
         * unparseable body.
         */
        void onServiceResultReceived(int resultCode, boolean isVendorLicensed);
    }
}
