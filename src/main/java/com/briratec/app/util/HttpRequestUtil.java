/*
 * Builds JSON request bodies as strings for user sign-up and login, profile and password updates,
 * user search, the saved game-world upload and device authorization. Most builders fill a field
 * map and wrap it as one JSONObject under an outer key such as "user", "password" or "searchTerm".
 * The user builders also attach the app bundle ID and the Wi-Fi MAC address read from the Context.
 * The profile builders stamp the current date as year-month-day text.
 */
package com.briratec.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.InternalStorageUtil;
import com.briratec.app.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {

    public static final String appBundleId = "com.briratec.app.android";

    // USER CONSTRUCTION METHODS
    public static String constructUser(String username, String password, Context context) {
        // Login body: {"user":{username, password, macAddress, appBundleId}}.
        HashMap<String, String> innerMap = new HashMap<String, String>();
        HashMap<String, Object> outerMap = new HashMap<String, Object>();

        innerMap.put("username", username);
        innerMap.put("password", password);
        innerMap.put("macAddress", getMacAddress(context));
        innerMap.put("appBundleId", appBundleId);

        outerMap.put("user", new JSONObject(innerMap));

        JSONObject json = new JSONObject(outerMap);
        return json.toString();
    }

    public static String constructUser(String username, String password, String firstName, String lastName,
                                       String birthday, int gender, int units, double height,
                                       double weight, String accountCreationMethod, Context context) {
        HashMap<String, Object> innerMap = new HashMap<String, Object>();
        HashMap<String, Object> outerMap = new HashMap<String, Object>();
        // Stride length is derived from height: a height of 180 gives 0.414 × 180 = 74.52, in
        // whatever unit the height uses.
        final double strideMultiplier = 0.414;

        innerMap.put("username", username);
        innerMap.put("password", password);
        innerMap.put("birthDay", birthday);
        innerMap.put("firstName", firstName);
        innerMap.put("lastName", lastName);
        innerMap.put("accountCreationMethod", accountCreationMethod);
        innerMap.put("gender", gender);
        innerMap.put("height", height);
        innerMap.put("weight", weight);
        innerMap.put("strideLength", (strideMultiplier * height));
        innerMap.put("units", units);

        // The offset includes daylight saving at the current instant.
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        innerMap.put("timeZoneOffset",
                TimeUnit.MILLISECONDS.toHours(offset));
        // The device time goes in milliseconds while appUTCTime below is the same instant in
        // seconds.
        innerMap.put("deviceUTCTime", System.currentTimeMillis());
        innerMap.put("appUTCTime", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

        innerMap.put("appBundleId", appBundleId);
        innerMap.put("macAddress", getMacAddress(context));

        outerMap.put("user", new JSONObject(innerMap));

        JSONObject json = new JSONObject(outerMap);
        return json.toString();
    }

    public static String constructUser(SharedPreferences mPrefs, Context context) {
        // Returns null when no user is stored, so callers must handle a null body.
        User u = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
        if (u != null) {
            String userJson = constructUser(u.getUsername(), u.getPassword(), context);
            return userJson;
        }
        return null;
    }

    public static String buildReqBodySearchUserByEmail(List<String> listOfEmails) {
        // Body shape: {"emails":["a@x","b@y"]}; the list order is kept.
        JSONArray jsonArr = new JSONArray(listOfEmails);

        HashMap<String, JSONArray> outerMap = new HashMap<String, JSONArray>();
        outerMap.put("emails", jsonArr);

        JSONObject json = new JSONObject(outerMap);
        return json.toString();
    }

    public static String buildReqBodySearchUserByName(String name) {
        HashMap<String, String> innerMap = new HashMap<String, String>();
        HashMap<String, Object> outerMap = new HashMap<String, Object>();

        // Body shape: {"searchTerm":{"name":name}}.
        innerMap.put("name", name);

        outerMap.put("searchTerm", new JSONObject(innerMap));

        JSONObject json = new JSONObject(outerMap);
        return json.toString();
    }

    public static String constructUserFromFacebookParams(User user,
                                                         String facebookUserAccessToken,
                                                         Context context) {
        HashMap<String, Object> innerMap = new HashMap<String, Object>();
        HashMap<String, Object> outerMap = new HashMap<String, Object>();
        // The social-login ID and token are nested as their own object under "facebook" inside
        // "user".
        HashMap<String, String> facebookFields = new HashMap<String, String>();

        innerMap.put("username", user.getUsername());
        innerMap.put("firstName", user.getFirstName());
        innerMap.put("lastName", user.getLastName());
        // getProfile() must be non-null here, or this line throws.
        innerMap.put("gender", user.getProfile().getGender());
        innerMap.put("birthDay", user.getProfile().getBirthday());
        innerMap.put("accountCreationMethod",
                "FACEBOOK");
        innerMap.put("macAddress", getMacAddress(context));
        innerMap.put("appBundleId", appBundleId);

        facebookFields.put("facebookId", user.getFacebookId());
        facebookFields.put("facebookUserAccessToken", facebookUserAccessToken);

        innerMap.put("facebook", new JSONObject(facebookFields));

        outerMap.put("user", new JSONObject(innerMap));

        JSONObject json = new JSONObject(outerMap);

        return json.toString();
    }

    // PROFILE CONSTRUCTION METHODS
    public static String constructProfile(double height, double weight, double strideLength, int units) {

        HashMap<String, Object> innerMap = new HashMap<String, Object>();
        HashMap<String, Object> outerMap = new HashMap<String, Object>();

        innerMap.put("height", height);
        innerMap.put("weight", weight);
        innerMap.put("units", units);

        // The US locale keeps the digits Latin whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        innerMap.put("date", format.format(new Date())); // in form of YYYY-MM-DD
        // Unlike the sign-up builder, stride length is passed in rather than derived from height.
        innerMap.put("strideLength", strideLength);

        outerMap.put("user", new JSONObject(innerMap));

        JSONObject json = new JSONObject(outerMap);

        return json.toString();
    }

    public static String constructProfile(HashMap<Object, Object> changedProfileValues) {
        JSONObject json = profileJSON(changedProfileValues);
        return json.toString();
    }

    private static JSONObject profileJSON(HashMap<Object, Object> changedProfileValues) {
        HashMap<String, Object> outerMap = new HashMap<String, Object>();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Writes "date" into the caller's map, so the map passed in is changed by this call.
        changedProfileValues.put("date", format.format(new Date()));

        outerMap.put("user", new JSONObject(changedProfileValues));

        JSONObject json = new JSONObject(outerMap);

        return json;
    }

    public static String constructPasswordChange(String oldPassword, String newPassword) {
        HashMap<String, Object> innerMap = new HashMap<String, Object>();
        HashMap<String, Object> outerMap = new HashMap<String, Object>();

        innerMap.put("oldPassword", oldPassword);
        innerMap.put("newPassword", newPassword);

        // Body shape: {"password":{"oldPassword":…,"newPassword":…}}.
        outerMap.put("password", new JSONObject(innerMap));

        JSONObject json = new JSONObject(outerMap);
        return json.toString();
    }

    private static String getMacAddress(Context context) {
        /**
         * TODO:Notify the user that the permission is needed
         */
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reads the MAC address of the current Wi-Fi connection through the WIFI_SERVICE system
        // service.
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        System.out.println("mac address = " + wifiInf.getMacAddress());
        return wifiInf.getMacAddress();
    }

    public static String contructMyLandSave(Context context) {
        // Reads the saved game-world JSON from internal storage.
        String mylandJSON = InternalStorageUtil.stringFromFile(context, "mylandsave.json");
        String ret = null;
        try {
            JSONObject myLandJO = new JSONObject(mylandJSON);

            // Must run before wrapping, so the posted copy carries dataVersion as a string.
            fixMyLandPost(myLandJO);

            JSONObject bodyJO = new JSONObject();
            bodyJO.put("myland", myLandJO);
            ret = bodyJO.toString();
        } catch (JSONException e) {
            Log.e("myland", "problem constrecting myland save", e);
            Crashlytics.getInstance().core.logException(e);
            ret = null;
        }
        return ret;
    }

    // the server expects dataVersion as a string
    private static void fixMyLandPost(JSONObject myLandJo) throws JSONException {
        // getInt also accepts a numeric string, so 3 or "3" both become "3".
        int version = myLandJo.getInt("dataVersion");
        myLandJo.put("dataVersion", String.valueOf(version));
    }

    public static String constructPebbleAuth(String deviceId, String authVersion, String encryptedToken) {
        HashMap<String, Object> outerMap = new HashMap<String, Object>();

        outerMap.put("pebbleId", deviceId);
        outerMap.put("authVersion", authVersion);
        // The token is trimmed so surrounding whitespace or newlines don't reach the server.
        outerMap.put("encryptedToken", encryptedToken.trim());

        // Only the auth version is logged, not the token.
        Log.i("INFO", "Pebble Auth JSON built, authVersion " + authVersion);
        return new JSONObject(outerMap).toString();
    }
}
