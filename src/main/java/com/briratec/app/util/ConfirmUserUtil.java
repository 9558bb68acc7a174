/*
 * Decides whether a user session can be used and reports the outcome through one of two callbacks.
 * A user already in memory is accepted at once without contacting the server. Otherwise the user
 * saved in shared preferences is loaded and its stored app-access token is checked with an auth
 * request. A 200 reply is parsed into a refreshed user, which replaces the saved one before
 * onSuccess runs. A missing user or token, a non-200 code or a parse error leads to onFailure.
 */
package com.briratec.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.model.Extra;
import com.briratec.app.model.User;

import org.json.JSONException;

public class ConfirmUserUtil {

	/**
	 * Neither callback may be null, since the branches run them directly.
	 */
	public static void checkValidUserAndSession(final Context context, final User currentUser,
			final SharedPreferences mPrefs, final Runnable onSuccess, final Runnable onFailure){

		User newUser;

		if(currentUser == null){
			newUser = SharedPreferencesUtil.getUserFromSharedPref(mPrefs);
			if(newUser != null){
				newUser.logUserInfo();
			}else {
                onFailure.run();
                return;
            }
		}else{
			newUser = currentUser;
			newUser.logUserInfo();
            onSuccess.run();
            return;
		}

        // Reached only for a user restored from preferences, so a user already in memory is never
        // revalidated.
        validateToken(context, newUser, mPrefs, onSuccess, onFailure);
	}

    private static void validateToken(final Context context, final User user, final SharedPreferences mPrefs,
                                      final Runnable onSuccess, final Runnable onFailure){
        Extra appAccess = user.getExtra("appAccess");
        if(appAccess != null){
            String token = appAccess.getString("token", null);
            if(token != null){
                // Because it is built with new Handler(), replies arrive on the Looper of the
                // thread calling this method, and that thread must have one.
                ResultReceiver receiver = new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {

                        String resultString = BaseRestService.getResponseStringFromBundle(resultData);

                        switch(resultCode) {
                            case 200:

                                User newUser;

                                try {
                                    newUser = ParseSBWDataUtil.getUserFromJSON(resultString, user.getUsername());
                                    // Storing the refreshed user before onSuccess means a later
                                    // check without an in-memory user starts from this data.
                                    SharedPreferencesUtil.putUserIntoSharedPref(mPrefs, newUser);
                                    onSuccess.run();
                                    // Returning here skips the shared onFailure call below.
                                    return;
                                } catch (JSONException e) {
                                    Crashlytics.getInstance().core.logException(e);
                                }

                                break;
                        }

                        // Reached for every non-200 code and after a parse failure.
                        onFailure.run();
                    }
                };

                try {
                    APIAccessUtil.makeAuthRequest(context, token, receiver);
                } catch (JSONException e) {
                    Crashlytics.getInstance().core.logException(e);
                    onFailure.run();
                }
            }else {
                onFailure.run();
            }
        } else{
            onFailure.run();
        }
    }

}
