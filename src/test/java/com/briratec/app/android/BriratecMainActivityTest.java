package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.alarm.Alarm;
import com.briratec.app.android.alarm.AlarmsListFragment;
import com.briratec.app.android.features.settings.GoalSettingsFragment;
import com.briratec.app.android.fragments.DeviceInfoFragment;
import com.briratec.app.android.fragments.DeviceOptionsFragment;
import com.briratec.app.android.fragments.TilesFragment;
import com.briratec.app.android.fragments.WalgreensFragment;
import com.briratec.app.constants.IntentConstants;
import com.briratec.app.model.User;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.tiles.DraggableTileView;
import com.briratec.app.tiles.WalgreensTile;
import com.briratec.app.util.AppLinkUtil;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.BriratecActivityGoal;
import com.briratec.standin.Wristband;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BriratecMainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private BriratecMainActivity startSignedIn() {
        Intent intent = new Intent(context, BriratecMainActivity.class).putExtra(IntentConstants.FROM_LOGIN, true);
        return (BriratecMainActivity) Host.start(intent);
    }

    private static android.support.v4.app.Fragment screen(BriratecMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void withoutAStoredUserTheStartShowsTheSignInScreen() {
        Activity main = Host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(main.isFinishing());
        Activity next = Host.next(main);
        assertTrue(next instanceof RegistrationSignInActivity);
        assertNotNull(next.findViewById(R.id.buttonLoginEmail));
    }

    @Test
    public void aSignedInUserSeesTheTilesWithTheirGoals() throws Exception {
        TestUsers.signIn(context, null);
        BriratecMainActivity activity = startSignedIn();
        assertTrue(screen(activity) instanceof TilesFragment);
        assertEquals(9000, activity.getCurrentUser().getGoalSteps());
        assertTrue(Host.describe(activity).contains("DraggableTileView"));
    }

    @Test
    public void aTileTakenOffTheHomeScreenIsNoLongerSaved() throws Exception {
        TestUsers.signIn(context, null);
        BriratecMainActivity activity = startSignedIn();
        DraggableTileView tiles = (DraggableTileView) activity.findViewById(R.id.tile_view);
        assertTrue(tiles.getListOfTiles().contains(DraggableTileView.TileSaveType.TILE_CONTENT_PLAY));
        tiles.removeTileIfExists(DraggableTileView.TileSaveType.TILE_CONTENT_PLAY);
        assertFalse(tiles.getListOfTiles().contains(DraggableTileView.TileSaveType.TILE_CONTENT_PLAY));
    }

    @Test
    public void aMenuRowOpensItsScreenAndBackReturns() throws Exception {
        TestUsers.signIn(context, null);
        BriratecMainActivity activity = startSignedIn();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        int goals = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (((TextView) row.findViewById(R.id.row_title)).getText().toString().equals(activity.getString(R.string.SLIDEOUT_APP_GOAL_SETTINGS))) {
                goals = i;
            }
        }
        menu.performItemClick(null, goals, goals);
        Host.idle();
        assertTrue(screen(activity) instanceof GoalSettingsFragment);

        activity.switchToFragment(BriratecMainActivity.FragmentType.APP_SETTINGS, null);
        activity.pressBackButton();
        Host.idle();
        assertTrue(screen(activity) instanceof GoalSettingsFragment);
    }

    @Test
    public void aBackableScreenIsAskedBeforeGoingBack() throws Exception {
        TestUsers.signIn(context, null);
        AlarmTable.addNewAlarm(context, new Alarm()); // not yet on the device
        BriratecMainActivity activity = startSignedIn();
        activity.switchToFragment(BriratecMainActivity.FragmentType.ALARMS_LIST, null);
        Host.idle();

        activity.pressBackButton();
        Host.idle();
        assertTrue(screen(activity) instanceof AlarmsListFragment);
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        Host.idle();
        assertTrue(screen(activity) instanceof TilesFragment);
    }

    @Test
    public void goalsSavedOnTheGoalsScreenReachTheService() throws Exception {
        TestUsers.signIn(context, null);
        BriratecMainActivity activity = startSignedIn();
        activity.switchToFragment(BriratecMainActivity.FragmentType.GOAL_SETTINGS, null);
        Host.idle();
        GoalSettingsFragment goals = (GoalSettingsFragment) screen(activity);
        activity.getCurrentUser().setGoalSteps(12000);
        goals.pushChangesToServer();
        Host.idle();
        User stored = SharedPreferencesUtil.getUserFromSharedPref(SharedPreferencesUtil.getUserPrefs(context));
        assertEquals(12000, stored.getGoalSteps());
    }

    @Test
    public void theStairsGoalIsAmongTheUsersMilestones() {
        User user = new User();
        user.setGoalStairs(25);
        assertEquals(25, user.getMilestones().getGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_STAIRS).getGoal(), 0);
    }

    @Test
    public void theServiceAnswersTheDeviceSettingsScreenWithTheDeviceInfo() throws Exception {
        Wristband band = Wristband.switchOn("AB12");
        TestUsers.signIn(context, band.getName());
        BriratecMainActivity activity = startSignedIn();
        activity.switchToFragment(BriratecMainActivity.FragmentType.DEVICE_SETTINGS, null);
        Host.idle();
        assertTrue(screen(activity) instanceof DeviceOptionsFragment);

        activity.findViewById(R.id.debug_info).performClick();
        Host.idle();
        assertTrue(screen(activity) instanceof DeviceInfoFragment);
        assertTrue(Host.describe(activity).contains(band.getName()));
    }

    @Test
    public void theWalgreensTileOpensThePointsOnceTheAccountIsLinked() throws Exception {
        Host.newProcess();
        TestUsers.signIn(context, null);
        BriratecMainActivity activity = startSignedIn();
        EnabledFeaturesUtil.Feature.enableFeature("walgreens rewards");
        AppLinkUtil.setLinkedToWalgreens(true);
        activity.switchToFragment(BriratecMainActivity.FragmentType.TILES, null);
        Host.idle();
        TestUsers.tapTile(activity, WalgreensTile.class);
        assertTrue(screen(activity) instanceof WalgreensFragment);
    }
}
