package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.alarm.Alarm;
import com.briratec.app.android.alarm.AlarmUtil;
import com.briratec.app.android.charts.ChartActivityType;
import com.briratec.app.android.charts.StandardChartsFragment;
import com.briratec.app.android.features.settings.GoalSettingsFragment;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.api.CumulativeDataOffloader;
import com.briratec.app.api.HeartRateRetriever;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.manager.FileManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.app.tiles.ActivityProgressTile;
import com.briratec.app.tiles.HeartrateTile;
import com.briratec.sdk.BriratecActivityData;
import com.briratec.sdk.BriratecActivityMinute;
import com.briratec.sdk.BriratecCumulativeActivityData;
import com.briratec.sdk.BriratecDateTime;
import com.briratec.sdk.PeripheralManager;
import com.briratec.standin.StandInServer;
import com.briratec.standin.Wristband;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the app keeps on its servers, sent and read back through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BriratecMainActivity main;

    @Before
    public void signIn() {
        main = TestUsers.signInWithAnAccount();
    }

    private static Calendar daysAgo(int days) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.add(Calendar.DAY_OF_MONTH, -days);
        return utc;
    }

    private static BriratecCumulativeActivityData walked(Calendar utc, int steps) {
        BriratecActivityData activity = new BriratecActivityData(steps, 0, 0, steps / 2, steps / 2000.0, steps * 0.04);
        return new BriratecCumulativeActivityData(new BriratecDateTime(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1,
                utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY), 0),
                activity, new BriratecActivityMinute[]{new BriratecActivityMinute(utc.getTimeInMillis(), activity)});
    }

    @Test
    public void theActivityChartShowsTheStepsUploadedForEachDay() throws Exception {
        Calendar twoDaysAgo = daysAgo(2);
        Calendar yesterday = daysAgo(1);
        BriratecCumulativeActivityData[] upload = {walked(twoDaysAgo, 3000), walked(yesterday, 4000), walked(yesterday, 500)};
        CumulativeDataOffloader.offloadCumulativeData(main, upload, null, main.getCurrentUser(), new ResultReceiver(null), main.getRootUrl());
        Host.idle();

        Host.tap(((ViewGroup) main.findViewById(R.id.tile_view)).getChildAt(0)); // the steps tile
        StandardChartsFragment chart = (StandardChartsFragment) main.getSupportFragmentManager().findFragmentById(R.id.chart_frame);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int found = 0;
        for (ActivityData data : (ActivityData[]) chart.getArguments().getSerializable("chartData")) {
            if (day.format(twoDaysAgo.getTime()).equals(data.getActivityDate())) {
                assertEquals(3000, data.getStepCount());
                found++;
            } else if (day.format(yesterday.getTime()).equals(data.getActivityDate())) {
                assertEquals(4500, data.getStepCount());
                found++;
            }
        }
        assertEquals(2, found);
    }

    @Test
    public void theHeartRateTileOpensTheChartOnItsFirstPage() {
        TestUsers.tapTile(main, HeartrateTile.class);
        StandardChartsFragment chart = (StandardChartsFragment) main.getSupportFragmentManager().findFragmentById(R.id.chart_frame);
        assertEquals(ChartActivityType.STEP.ordinal(), chart.getArguments().getInt("currentType"));
    }

    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theProfileShowsTheBestDayAndTheAverageOfTheUploadedDays() {
        Calendar twoDaysAgo = daysAgo(2);
        Calendar yesterday = daysAgo(1);
        CumulativeDataOffloader.offloadCumulativeData(main, new BriratecCumulativeActivityData[]{walked(twoDaysAgo, 3000),
                walked(yesterday, 4600)}, null, main.getCurrentUser(), new ResultReceiver(null), main.getRootUrl());
        Host.idle();
        main = (BriratecMainActivity) TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD);

        main.switchToFragment(BriratecMainActivity.FragmentType.MY_PROFILE, null);
        Host.idle();
        ListView stats = (ListView) main.findViewById(R.id.profileStats);
        assertTrue(shows(stats, "4600"));
        main.findViewById(R.id.daily_average).performClick();
        assertTrue(shows(stats, "3800"));
        main.findViewById(R.id.lifetime_total).performClick();
        assertTrue(shows(stats, "7600"));
        assertFalse(shows(stats, "/null")); // totals have no goal
    }

    private android.support.v4.app.Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void goalsAndProfileChangesComeBackAtTheNextSignIn() {
        main.switchToFragment(BriratecMainActivity.FragmentType.GOAL_SETTINGS, null);
        Host.idle();
        main.getCurrentUser().setGoalSteps(12000);
        ((GoalSettingsFragment) screen()).pushChangesToServer();
        Host.idle();
        main.switchToFragment(BriratecMainActivity.FragmentType.USER_SETTINGS, null);
        Host.idle();
        Host.click(main, main.getString(R.string.gender)); // female to male
        main.switchToFragment(BriratecMainActivity.FragmentType.TILES, null); // leaving it sends the profile
        Host.idle();

        User again = ((BriratecMainActivity) TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD)).getCurrentUser();
        assertEquals(12000, again.getGoalSteps());
        assertEquals(AndroidConstants.MALE, again.getProfile().getGender());
    }

    @Test
    public void alarmsArePushedToTheServerAndPulledAtTheNextSignIn() {
        Alarm alarm = new Alarm();
        alarm.setHour(6);
        alarm.setMinute(45);
        alarm.setOn(true);
        alarm.setMessage("Wake up");
        AlarmTable.addNewAlarm(main, alarm);
        AlarmUtil.pushUnsyncedAlarmsToServer(main);
        Host.idle();
        assertTrue(StandInServer.stored(TestUsers.EMAIL, "alarms").contains("\"alarmMinute\":45"));

        AlarmTable.removeAllAlarms(main);
        TestUsers.signInOnScreen(TestUsers.EMAIL, TestUsers.PASSWORD);
        List<Alarm> pulled = AlarmTable.getAllAlarms(context);
        assertEquals(1, pulled.size());
        assertEquals(6, pulled.get(0).getHour());
        assertTrue(pulled.get(0).isSyncedToServer());
    }

    @Test
    public void theLatestHeartRateIsKeptForItsTile() {
        StandInServer.recordHeartRate(TestUsers.EMAIL, 61);
        StandInServer.recordHeartRate(TestUsers.EMAIL, 58);
        SharedPreferences prefs = SharedPreferencesUtil.getUserPrefs(main);
        new HeartRateRetriever((resultData, values) -> { }).loadTodayHeartRateData(main, main.getCurrentUser(), prefs, main.getRootUrl());
        Host.idle();
        assertEquals(58, SharedPreferencesUtil.getMedianHeartRateValue(prefs));
        assertTrue(SharedPreferencesUtil.getHeartRateLastUpdated(prefs) > 0);
    }

    @Test
    public void aRegisteredSerialGetsItsFeatureSetAndAnUnknownOneIsNotAllowed() {
        User user = main.getCurrentUser();
        String serial = "H00000000000AB0012";
        APIAccessUtil.authDeviceWithServer(main, user, serial, Wristband.AUTH_VERSION, "token", null, main.getRootUrl());
        Host.idle();
        boolean[] allowed = new boolean[2];
        EnabledFeaturesUtil.getFeatureSetForSerial(main, user, serial, "1.200", (code, licensed) -> allowed[0] = licensed, main.getRootUrl());
        Host.idle();
        assertTrue(allowed[0]);
        assertEquals(serial, EnabledFeaturesUtil.getVendorSerialFromSharedPrefs(main));
        assertTrue(EnabledFeaturesUtil.Feature.PAIN_JOURNAL.isEnabled());

        allowed[1] = true;
        EnabledFeaturesUtil.getFeatureSetForSerial(main, user, "H00000000000ZZ0099", null, (code, licensed) -> allowed[1] = licensed, main.getRootUrl());
        Host.idle();
        assertFalse(allowed[1]);
        assertEquals(serial, EnabledFeaturesUtil.getVendorSerialFromSharedPrefs(main));
    }

    @Test
    public void aMessageForTheUserReachesTheWristbandAndItsStatusIsPosted() throws Exception {
        StandInServer.queueMessage(TestUsers.EMAIL, 77, "Time to stretch");
        Wristband band = Wristband.switchOn("AB12");
        band.walk(800);
        TestUsers.register(main, band); // the device's data goes up, and the message comes back with the answer
        assertTrue(band.isRegistered());
        assertTrue(band.getNotifications().get(0).startsWith("77|Time to stretch"));
        assertEquals("sent", StandInServer.messageStatus(77));
    }

    @Test
    public void newerFirmwareIsDownloadedAndNoneOnceTheDeviceHasIt() throws Exception {
        Wristband band = Wristband.switchOn("AB12");
        TestUsers.register(main, band);
        main.checkFirmwareFile(true);
        Host.idle();
        String fileName = main.getString(PeripheralUtil.getDeviceFromPeripheralName(band.getName()).getFileNameId());
        File file = new File(main.getFilesDir(), fileName);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("version=1.300"));
        assertTrue(FileManager.getInstance(main).hasNewFile(fileName));

        PeripheralManager.getInstance(main).runUpdate(PeripheralManager.getInstance(main).getPeripheral(band.getName()), file.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1.300", band.getFirmwareVersion());
        main.checkFirmwareFile(true);
        Host.idle();
        assertFalse(FileManager.getInstance(main).hasNewFile(fileName));
    }

    @Test
    public void stepsWalkedOutOfReachShowOnTheStepsTileAsSoonAsTheWristbandIsBack() throws Exception {
        Wristband band = Wristband.switchOn("AB12");
        TestUsers.register(main, band);
        band.goOutOfReach();
        Host.idle();
        band.walk(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the service connects again
        Host.idle();
        assertTrue(StandInServer.userJson(TestUsers.EMAIL).contains("2500"));
        Field shown = ActivityProgressTile.class.getDeclaredField("progressString");
        shown.setAccessible(true);
        assertEquals("2,500", shown.get(((ViewGroup) main.findViewById(R.id.tile_view)).getChildAt(0))); // the steps tile
    }

    @Test
    public void aWhitelistedFileOfTheWristbandIsPostedAndThenDeletedFromIt() throws Exception {
        Wristband band = Wristband.switchOn("AB12");
        TestUsers.register(main, band);
        band.writeFile("activity.log", "12:00 2500 steps");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Host.idle();
        assertEquals("12:00 2500 steps", StandInServer.uploadedFile("activity.log"));
        assertFalse(band.hasFile("activity.log"));
    }
}
