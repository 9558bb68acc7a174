package com.briratec.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.services.BriratecNotificationListenerService;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.standin.PlayStore;
import com.briratec.standin.Wristband;
import com.android.internal.telephony.SmsMessageBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * What the phone sends to the paired wristband on its own: other apps' notifications and the
 * weather alert.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAlertsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BriratecMainActivity main;
    private Wristband band;

    @Before
    public void pairAWristband() throws Exception {
        main = TestUsers.signInWithAnAccount();
        band = Wristband.switchOn("AB12");
        TestUsers.register(main, band);
    }

    private void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static void postNotification(String packageName, String text) {
        Notification notification = new Notification();
        notification.tickerText = text;
        Robolectric.buildService(BriratecNotificationListenerService.class).create().get().onNotificationPosted(
                new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(),
                        null, System.currentTimeMillis()));
        Host.idle();
    }

    @Test
    public void anAppsNotificationReachesTheWristbandOnlyWhenTheAppIsSwitchedOn() {
        installApp("com.mail.example", "Mail");
        installApp("com.games.example", "Games");
        main.setUpGeneralNotificationSettingsFragment(); // as the device settings row does with the feature
        Host.idle();
        for (View row = Host.find(main.findViewById(android.R.id.content), "Mail"); row != null; row = (View) row.getParent()) {
            if (row.findViewById(R.id.general_notification_switch) != null) {
                ((CompoundButton) row.findViewById(R.id.general_notification_switch)).setChecked(true);
                break;
            }
        }
        main.pressBackButton(); // leaving the screen keeps the choice
        Host.idle();

        postNotification("com.games.example", "Your castle is ready");
        assertTrue(band.getNotifications().isEmpty());
        postNotification("com.mail.example", "Lunch at noon?");
        assertEquals(1, band.getNotifications().size());
        assertTrue(band.getNotifications().get(0).contains("|Mail:|Lunch at noon?|"));
    }

    @Test
    public void withWeatherBoughtAndSwitchedOnTheForecastReachesTheWristbandAfterAWalk() throws Exception {
        PlayStore.install().payFor("weather");
        main.switchToFragment(BriratecMainActivity.FragmentType.IN_APP_PURCHASES, null);
        Host.idle();
        TestUsers.buy(main, "weather");

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main.switchToFragment(BriratecMainActivity.FragmentType.DEVICE_SETTINGS, null);
        Host.idle();
        ((Switch) main.findViewById(R.id.weather_alerts_switch)).setChecked(true);
        Host.idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reset = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, reset.interval); // the daily reset

        band.walk(60);
        Host.idle();
        assertTrue(band.getNotifications().isEmpty());
        band.walk(60);
        Host.idle();
        assertEquals(1, band.getNotifications().size());
        assertTrue(band.getNotifications().get(0).matches(".*\\|-?\\d+°/-?\\d+°F.*")); // one degree sign before the unit
        SharedPreferences prefs = SharedPreferencesUtil.getUserPrefs(context);
        assertTrue(prefs.getBoolean("weather_alert_sent", false));

        reset.operation.send(); // the next morning
        Host.idle();
        assertFalse(prefs.getBoolean("weather_alert_sent", true));
    }

    private void receiveText(String from, String text) {
        SmsMessageBase.SubmitPduBase deliver = com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, from, text,
                System.currentTimeMillis());
        byte[] pdu = new byte[deliver.encodedMessage.length + 1]; // no service centre address
        System.arraycopy(deliver.encodedMessage, 0, pdu, 1, deliver.encodedMessage.length);
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        Host.idle();
    }

    @Test
    public void callsAndTextsReachTheWristbandOnlyWhileTheirSwitchesAreOn() {
        main.switchToFragment(BriratecMainActivity.FragmentType.DEVICE_SETTINGS, null);
        Host.idle();
        ((Switch) main.findViewById(R.id.text_messages_switch)).setChecked(false);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        receiveText("5550123", "Running late");
        assertEquals(1, band.getNotifications().size());
        assertTrue(band.getNotifications().get(0).contains("|5550100||"));

        ((Switch) main.findViewById(R.id.text_messages_switch)).setChecked(true);
        receiveText("5550123", "Running late");
        assertEquals(2, band.getNotifications().size());
        assertTrue(band.getNotifications().get(1).contains("|5550123:|Running late|"));
    }
}
