package com.briratec.app.android.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.BriratecApplication;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.R;
import com.briratec.app.android.fragments.TestFragment;
import com.briratec.app.constants.IntentConstants;
import com.briratec.app.model.User;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.standin.StandInServer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hidden debug mode and its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshApp() {
        Host.newProcess();
    }

    private BriratecMainActivity tapTheVersionTenTimes(String email) throws Exception {
        User user = TestUsers.signIn(context, null);
        user.setUsername(email);
        SharedPreferencesUtil.putUserIntoSharedPrefImmediate(SharedPreferencesUtil.getUserPrefs(context), user);
        BriratecMainActivity main = (BriratecMainActivity) Host.start(
                new Intent(context, BriratecMainActivity.class).putExtra(IntentConstants.FROM_LOGIN, true));
        main.switchToFragment(BriratecMainActivity.FragmentType.APP_SETTINGS, null);
        Host.idle();
        for (int i = 0; i < 10; i++) {
            Host.click(main, main.getString(R.string.APP_SETTINGS_VERSION));
        }
        return main;
    }

    @Test
    public void onlyASandboxAccountTurnsOnDebugMode() throws Exception {
        tapTheVersionTenTimes("joe@mail.example");
        assertFalse(BriratecApplication.isDebugMode());
        tapTheVersionTenTimes("ana@company.example");
        assertTrue(BriratecApplication.isDebugMode());
    }

    @Test
    public void theTestScreenReachesTheServiceAndListsTheServersEndpoints() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        BriratecApplication.setDebugMode(true);
        TestUsers.signIn(context, null);
        BriratecMainActivity main = (BriratecMainActivity) Host.start(
                new Intent(context, BriratecMainActivity.class).putExtra(IntentConstants.FROM_LOGIN, true));
        TestUsers.openMenuRow(main, R.string.test);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TestFragment);
        main.findViewById(R.id.step100).performClick();
        Host.idle();
        assertEquals("100", ((TextView) main.findViewById(R.id.currentSteps)).getText().toString());

        main.findViewById(R.id.check_server_version).performClick();
        Activity version = Host.next(main);
        assertTrue(((TextView) version.findViewById(R.id.debug_plist_url)).getText().toString()
                .startsWith("https://endpoint-config.example/list?type=URL"));
        version.findViewById(R.id.debug_endpoints).performClick();
        Activity endpoints = Host.next(version);
        Host.idle();
        ListView list = ((EndpointsListActivity) endpoints).getListView();
        assertTrue(list.getAdapter().getCount() > 20);
        ArrayList<View> shown = new ArrayList<>();
        list.getAdapter().getView(0, null, list).findViewsWithText(shown, "https://standin.example/", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
