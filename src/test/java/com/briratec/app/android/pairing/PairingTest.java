package com.briratec.app.android.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.R;
import com.briratec.app.android.alarm.Alarm;
import com.briratec.app.android.alarm.AlarmsListFragment;
import com.briratec.app.android.fragments.TilesFragment;
import com.briratec.app.android.pairing.touch.TouchConnectedView;
import com.briratec.app.android.pairing.touch.TouchEnterNumbersView;
import com.briratec.app.android.pairing.touch.TouchIntroView;
import com.briratec.app.android.pairing.touch.TouchNotFoundView;
import com.briratec.app.android.pairing.touch.TouchPostPairingView;
import com.briratec.app.android.pairing.touch.TouchStillNotWorkingView;
import com.briratec.app.android.pairing.touch.TouchUnableToCompleteUpdateView;
import com.briratec.app.android.pairing.touch.TouchUpToDateView;
import com.briratec.app.android.pairing.touch.TouchUpdatingView;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.BriratecActivityGoal;
import com.briratec.standin.StandInServer;
import com.briratec.standin.Wristband;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Pairing a wristband from the screens that follow signing in, against the device and server
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BriratecMainActivity main;
    private Wristband band;

    @Before
    public void signInWithoutADevice() {
        Host.newProcess();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        StandInServer.start();
        StandInServer.reset();
        StandInServer.addAccount(TestUsers.EMAIL, TestUsers.PASSWORD, "Ana Lopez");
        band = Wristband.switchOn("AB12");
        main = (BriratecMainActivity) TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD);
    }

    private PairingView view() {
        PairingFragment pairing = (PairingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (PairingView) ((ViewGroup) pairing.getView()).getChildAt(0);
    }

    private void tapNext() {
        view().findViewById(R.id.next).performClick();
        Host.idle();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Host.idle();
    }

    /** From the intro to the code entry, confirming that the device is charging. */
    private void toTheCodeEntry() {
        assertTrue(view() instanceof TouchIntroView);
        tapNext();
        tapNext();
        confirm();
        tapNext();
        assertTrue(view() instanceof TouchEnterNumbersView);
    }

    private void enterCode(String code) {
        int[] boxes = {R.id.box_one, R.id.box_two, R.id.box_three, R.id.box_four};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) view().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        tapNext();
    }

    /** The whole pairing of the wristband, from the intro to the home screen. */
    private void pairFromTheScreens() {
        toTheCodeEntry();
        enterCode("AB12");
        confirm();
        assertTrue(view() instanceof TouchUpdatingView); // the server has newer firmware
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13)); // the update, and the restart on it
        Host.idle();
        assertTrue(view() instanceof TouchUpToDateView);
        tapNext();
        assertTrue(view() instanceof TouchPostPairingView);
        view().findViewById(R.id.done).performClick();
        Host.idle();
    }

    private android.support.v4.app.Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void pairingATouchRegistersItUpdatesItsFirmwareAndEndsAtHome() {
        pairFromTheScreens();
        assertEquals("1.300", band.getFirmwareVersion());
        assertTrue(screen() instanceof TilesFragment);
        assertTrue(band.isRegistered());
        assertEquals(band.getName(), SharedPreferencesUtil.getUserFromSharedPref(SharedPreferencesUtil.getUserPrefs(context)).getPebbleId());
        assertTrue(StandInServer.userJson(TestUsers.EMAIL).contains(band.getName()));
        assertEquals(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_STEPS, band.getGoal().getType());
    }

    @Test
    public void afterTheUpdateDeviceInfoShowsTheNewFirmwareAndSilentAlarmsOpen() {
        pairFromTheScreens();
        main.switchToFragment(BriratecMainActivity.FragmentType.DEVICE_SETTINGS, null);
        Host.idle();
        main.findViewById(R.id.silent_alarm).performClick();
        Host.idle();
        assertTrue(screen() instanceof AlarmsListFragment);
        main.pressBackButton();
        Host.idle();
        main.findViewById(R.id.debug_info).performClick();
        Host.idle();
        assertTrue(Host.describe(main).contains("1.300"));
    }

    @Test
    public void alarmsSavedInTheAlarmListReachTheWristband() {
        pairFromTheScreens();
        Alarm alarm = new Alarm();
        alarm.setHour(7);
        alarm.setMinute(30);
        alarm.setMessage("Walk");
        AlarmTable.addNewAlarm(main, alarm);
        main.switchToFragment(BriratecMainActivity.FragmentType.ALARMS_LIST, null);
        Host.idle();
        main.findViewById(R.id.save).performClick();
        Host.idle();
        assertEquals(1, band.getAlarms().length);
        assertTrue(AlarmTable.getAllAlarms(context).get(0).isSyncedToDevice());
    }

    @Test
    public void removingTheDeviceOnItsSettingsScreenUnlinksIt() {
        pairFromTheScreens();
        main.switchToFragment(BriratecMainActivity.FragmentType.DEVICE_SETTINGS, null);
        Host.idle();
        main.findViewById(R.id.deregister_device).performClick();
        confirm();
        assertTrue(screen() instanceof TilesFragment);
        assertFalse(band.isRegistered());
        assertFalse(SharedPreferencesUtil.getUserFromSharedPref(SharedPreferencesUtil.getUserPrefs(context)).hasPebbleId());
        assertFalse(StandInServer.userJson(TestUsers.EMAIL).contains(band.getName()));
    }

    @Test
    public void upToDateFirmwareGoesStraightToTheConnectedView() {
        StandInServer.publishFirmware("touch", band.getFirmwareVersion());
        toTheCodeEntry();
        enterCode("AB12");
        confirm();
        assertTrue(view() instanceof TouchConnectedView);
        assertTrue(band.isRegistered());
    }

    @Test
    public void anUpdateTheWristbandFailsShowsTheFailure() {
        toTheCodeEntry();
        enterCode("AB12");
        confirm();
        assertTrue(view() instanceof TouchUpdatingView);
        // the service's report of the wristband's failure
        ((PairingFragment) screen()).handleMessage(Message.obtain(null, AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FAILED, 7, 0));
        Host.idle();
        assertTrue(view() instanceof TouchUnableToCompleteUpdateView);
    }

    @Test
    public void aCodeShorterThanFourCharactersIsRefused() {
        toTheCodeEntry();
        enterCode("AB1");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.code_incomplete), ((TextView) warning.findViewById(R.id.message)).getText().toString());
        assertTrue(view() instanceof TouchEnterNumbersView);
        assertFalse(band.isConnected());
    }

    @Test
    public void aCodeNoDeviceShowsLeadsToNotFoundAndThenStillNotWorking() {
        toTheCodeEntry();
        enterCode("ZZ99");
        confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Host.idle();
        assertTrue(view() instanceof TouchNotFoundView);
        view().findViewById(R.id.didnt_work).performClick();
        Host.idle();
        assertTrue(view() instanceof TouchStillNotWorkingView);
    }
}
