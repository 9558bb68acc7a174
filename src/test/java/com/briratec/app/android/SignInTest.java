package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.model.User;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Signing in and the start, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openAccount() {
        StandInServer.start();
        StandInServer.reset();
        StandInServer.addAccount(TestUsers.EMAIL, TestUsers.PASSWORD, "Ana Lopez");
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void signingInWithEmailOpensTheMainScreenWithTheUsersNameAndGoals() {
        Activity main = TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD);
        assertTrue(main instanceof BriratecMainActivity);
        User user = ((BriratecMainActivity) main).getCurrentUser();
        assertEquals(10000, user.getGoalSteps());
        assertEquals("Ana", user.getFirstName());
        // the URL map was fetched and stored
        assertTrue(SharedPreferencesUtil.getUserPrefs(context).getString("root_url_map", "").contains("post_auth_user"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyEmailIsRefused() {
        String wrong = context.getString(R.string.LOGIN_ERROR_WRONG_NAME_PASSWORD);
        Activity screen = TestUsers.signInOnScreen(TestUsers.EMAIL, "guess");
        assertTrue(screen instanceof RegistrationSignInActivity);
        assertEquals(wrong, latestDialogText());

        screen = TestUsers.signInOnScreen("", TestUsers.PASSWORD);
        assertTrue(screen instanceof RegistrationSignInActivity);
        assertEquals(wrong, latestDialogText());
    }

    @Test
    public void anUnreachableConfigServerGivesTheCannotConnectDialog() {
        StandInServer.setOffline(true);
        Activity signIn = Host.start(new Intent(context, RegistrationSignInActivity.class));
        signIn.findViewById(R.id.buttonLoginEmail).performClick();
        Host.idle();
        assertEquals(context.getString(R.string.INTERNET_CANNOT_CONNECT_SERVER), latestDialogText());
    }

    @Test
    public void theStartChecksAStoredUsersTokenAndAnExpiredOneSignsOut() {
        TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Host.start(launch);
        assertTrue(main instanceof BriratecMainActivity);
        assertTrue(!main.isFinishing());

        StandInServer.expireToken(TestUsers.EMAIL);
        main = Host.start(launch);
        assertTrue(main.isFinishing());
        assertNotNull(Host.next(main).findViewById(R.id.buttonLoginEmail));
    }

    @Test
    public void anAlertMessageIsShownAfterSigningInOnlyOnce() {
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        StandInServer.publishAlert(AndroidConstants.ALERT_MESSAGE_GLOBAL, "news-1", "News", "Charts now show a year", tomorrow);
        TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Charts now show a year", latestDialogText());
        alert.findViewById(R.id.positive_button).performClick();
        Host.idle();

        Host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertSame(alert, ShadowDialog.getLatestDialog());
    }
}
