package com.briratec.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.briratec.app.android.R;
import com.briratec.app.android.RegistrationSignInActivity;
import com.briratec.app.model.User;
import com.briratec.app.util.ParseSBWDataUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in user, as the partner server's answer describes one, stored where the app keeps it;
 * or signed in from the sign-in screen against the server stand-in.
 */
public final class TestUsers {
    public static final String EMAIL = "ana@company.example";
    public static final String PASSWORD = "walk-more";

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

    /**
     * Signs in with email and password on the sign-in screen; returns the screen it ends on.
     */
    public static Activity signInOnScreen(String email, String password) {
        Activity signIn = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationSignInActivity.class));
        signIn.findViewById(R.id.buttonLoginEmail).performClick();
        Host.idle();
        ((EditText) signIn.findViewById(R.id.email_field)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_field)).setText(password);
        signIn.findViewById(R.id.signin_button).performClick();
        Host.idle();
        return Host.next(signIn);
    }
}
