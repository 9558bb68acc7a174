package com.briratec.app;

import android.content.Context;

import com.briratec.app.model.User;
import com.briratec.app.util.ParseSBWDataUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import org.json.JSONException;

/**
 * A signed-in user, as the partner server's answer describes one, stored where the app keeps it.
 */
public final class TestUsers {
    public static final String EMAIL = "ana@company.example";

    private TestUsers() {
    }

    public static User signIn(Context context, String deviceName) throws JSONException {
        String device = deviceName == null ? "" : ",\"device\":{\"serial\":\"" + deviceName + "\"}";
        User user = ParseSBWDataUtil.getUserFromJSON("{\"users\":[{\"userID\":42,\"name\":\"Ana Lopez\","
                + "\"appAccess\":{\"token\":\"t0k\"},"
                + "\"personalDailyGoals\":{\"steps\":9000,\"distance\":5,\"time\":3600,\"sleep\":480,\"calories\":2100},"
                + "\"profile\":{\"gender\":\"female\",\"height\":66,\"weight\":140}" + device + "}]}", EMAIL);
        SharedPreferencesUtil.putUserIntoSharedPrefImmediate(SharedPreferencesUtil.getUserPrefs(context), user);
        return user;
    }
}
