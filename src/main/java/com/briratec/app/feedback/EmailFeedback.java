/*
 * Implements the feedback channel by opening an email chooser. Both support and feedback requests
 * end in the three-argument showSupport, which addresses the message, formats the subject with the
 * app name, builds a body from account, app version, stored device info and any custom data, then
 * starts the chooser. The set-up, tear-down, tips and custom-data hooks do nothing, so extra data
 * reaches the email only through the map argument.
 */
package com.briratec.app.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.model.User;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.util.Map;

public class EmailFeedback implements Feedback {

    @Override
    public void init(Context activityContext, User me) {
        //not implemented
    }

    @Override
    public void end(Context activityContext) {
        //not implemented
    }

    @Override
    public boolean showTips(Context activityContext) {
        //not implemented return false
        return false;
    }

    @Override
    public void addCustomData(String key, String value) {
        //not implemented
    }

    @Override
    public void showSupport(Context activityContext, User me) {
        // Passing null for the map means no custom key/value lines are added to the body.
        this.showSupport(activityContext, me, null);
    }

    @Override
    public void showSupport(Context activityContext, User me, Map<String, String> customData) {
        // Reads the "user" preferences, the same file FileManager keeps its flags in, to find
        // stored device info.
        SharedPreferences mPrefs = activityContext.getSharedPreferences("user", 0);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("plain/text");
        String emailString = activityContext.getResources().getString(R.string.PAIRING_CONTACT_GENERAL);
        // The recipient comes from a string resource and is wrapped in an array because
        // EXTRA_EMAIL takes a list of addresses.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailString});

        String subjectFormat = activityContext.getResources().getString(R.string.feedback_subject);
        String appName = activityContext.getResources().getString(R.string.app_name);
        // The subject resource is a format string whose placeholder receives the app name.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(subjectFormat, appName));

        // Create body of email
        String emailBody = "";
        // If the version lookup throws, the body keeps the lines built so far, the version and
        // device lines are skipped, and the email is still offered.
        try {
            String importantInfoString = activityContext.getString(R.string.support_important_info);
            emailBody += String.format("%s\n", importantInfoString);
            emailBody += "-----\n";
            // The account line appears only when a user is given.
            if (me != null) {
                emailBody += String.format("Account: %s\n", me.getUsername());
            }
            emailBody += String.format("App Version: %s\n", activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0).versionName);

            // Model and firmware lines are added only when device info has been stored in the
            // preferences.
            if (SharedPreferencesUtil.getDeviceInfo(mPrefs) != null) {
                emailBody += String.format("Device Model: %s\n", activityContext.getString(EnabledFeaturesUtil.getDeviceType().getBrandedName()));
                emailBody += String.format("Device SW: %s\n", SharedPreferencesUtil.getDeviceInfo(mPrefs).getMcuSW());
            }

        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.getInstance().core.logException(e);
        }

        // Each entry becomes a "key: value" line, in the map's iteration order.
        if (customData != null) {
            for (String key : customData.keySet()) {
                emailBody += key + ": " + customData.get(key) + "\n";
            }
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

        // The chooser lets the user pick which app sends the message; nothing is sent from here.
        activityContext.startActivity(Intent.createChooser(emailIntent, ""));
    }

    @Override
    public void showFeedback(Context activityContext, User me, Map<String, String> customData) {
        // Feedback and support share one path, so feedback differs only by the custom data it
        // passes along.
        this.showSupport(activityContext, me, customData);
    }


}
