/*
 * Wraps Facebook login and profile lookup. startFbLogin registers a caller's login callback and
 * starts a read-permission login, handleActivityResult forwards the returning activity result to
 * that registration, and getUser fetches profile fields for an access token and passes them to a
 * GetUserCallback as a string map or names a missing field.
 */
package com.briratec.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    private final static String TAG = "FacebookManager";

    private CallbackManager callbackManager;
    /**
     * Read permissions requested at login; email and birthday are also the only fields
     * missingField can name.
     */
    private final String[] permissions = new String[]{"email", "user_birthday"};

    /**
     * The context is ignored; no state is set until startFbLogin runs.
     */
    public FacebookManager(Context c) {

    }

    public void startFbLogin(Activity activity, FacebookCallback<LoginResult> loginResultFacebookCallback) {
        // A new CallbackManager is created on every login, replacing the one handleActivityResult
        // forwards to, so only the latest registration receives results.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, loginResultFacebookCallback);

        LoginManager.getInstance().logInWithReadPermissions(activity, new ArrayList<String>(Arrays.asList(permissions)));
    }

    /**
     * Requires startFbLogin to have run first, since callbackManager is assigned only there; it
     * belongs in the activity's onActivityResult so the login callback fires.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    public void getUser(final AccessToken accessToken, final GetUserCallback callback) {
        // The me request runs asynchronously and its callback reports success or failure through
        // the given GetUserCallback.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        // Collect the user's data fields into a map for the callback.
                        if (user != null) {
                            try {
                                // getString throws if any of the six fields is absent, so success
                                // is reported only when all are present; a profile without gender,
                                // for example, goes to the catch.
                                Map<String, String> userData = new HashMap<>();
                                userData.put("facebookId", user.getString("id"));
                                userData.put("email", user.getString("email"));
                                userData.put("firstName", user.getString("first_name"));
                                userData.put("lastName", user.getString("last_name"));
                                userData.put("birthday", user.getString("birthday"));
                                userData.put("gender", user.getString("gender"));

                                Log.i(TAG, "userId:" + user.getString("id") +
                                        "|email:" + user.getString("email"));

                                callback.success(userData);
                            } catch (JSONException e) {
                                // missingField picks which field to blame, checking only email and
                                // birthday.
                                callback.failure(missingField(user));
                                Log.e(TAG, "problem getting user data in " + user, e);
                                Crashlytics.getInstance().core.logException(e);
                            }
                        } else {
                            Log.e(TAG, "problem getting user data: " + response);
                            // A null user means the request returned no profile; the failure is
                            // reported as a missing email.
                            callback.failure("email");
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Requests exactly the six fields read in onCompleted.
        parameters.putString("fields", "id,email,first_name,last_name,birthday,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns "email" if absent, else "birthday" if absent, else "email" as the default; a profile
     * with email but no birthday yields "birthday", and one lacking only gender yields "email".
     */
    private String missingField(JSONObject jsonObject) {
        if (!jsonObject.has("email")) return "email";
        if(!jsonObject.has("birthday")) return "birthday";
        return "email";
    }

    public interface GetUserCallback {
        public void success(Map<String, String> userData);

        public void failure(String missingField);

    }

    /**
     * Clears the SDK's logged-in state; the CallbackManager kept here is not reset.
     */
    public void logoutFacebook() {
        LoginManager.getInstance().logOut();
        Log.i(TAG, "logout success");
    }
}
