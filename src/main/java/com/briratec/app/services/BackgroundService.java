package com.briratec.app.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.briratec.app.android.alarm.Alarm;
import com.briratec.app.android.alarm.AlarmUtil;
import com.briratec.app.android.alertmessages.AlertMessageRequestBuilder;
import com.briratec.app.android.alertmessages.AlertMessageUtil;
import com.briratec.app.android.charts.ChartUtil;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.features.journal.JournalManager;
import com.briratec.app.android.handler.SafeHandler;
import com.briratec.app.android.handler.SafeHandlerListener;
import com.briratec.app.android.notifications.GeneralNotificationSettingsUtil;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.android.receivers.HeartRateReceiver;
import com.briratec.app.android.receivers.NotificationReceiver;
import com.briratec.app.android.receivers.WeatherAlertAlarmReceiver;
import com.briratec.app.android.weather.WeatherAlert;
import com.briratec.app.android.weather.WeatherAlertBuilder;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.api.CumulativeDataOffloader;
import com.briratec.app.api.NotificationStatusSubmitter;
import com.briratec.app.api.HeartRateRetriever;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.constants.IntentConstants;
import com.briratec.app.constants.ServerConstants;
import com.briratec.app.constants.SharedPrefsConstants;
import com.briratec.app.feedback.Feedback;
import com.briratec.app.manager.UpdateManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Energy;
import com.briratec.app.model.GemsData;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.offload.FileOffloader;
import com.briratec.app.offload.Whitelist;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.rootUrl.RootUrlConstants;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.app.util.TerminateUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;
import com.briratec.sdk.BriratecActivityData;
import com.briratec.sdk.BriratecActivityGoal;
import com.briratec.sdk.BriratecAlarm;
import com.briratec.sdk.BriratecCumulativeActivityData;
import com.briratec.sdk.BriratecDateTime;
import com.briratec.sdk.BriratecFile;
import com.briratec.sdk.BriratecMilestoneGroup;
import com.briratec.sdk.DeviceInfo;
import com.briratec.sdk.Peripheral;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.datatypes.BriratecOperationStatus;
import com.briratec.sdk.datatypes.ConnectionStage;
import com.briratec.sdk.datatypes.PeripheralState;
import com.google.gson.Gson;
import com.rest.BaseRestService;
import com.rest.BriratecRestService;
import com.rest.GaeApi;
import com.rest.IntentParams;
import com.rest.PublicRestService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the user's wristband connected and in step with the servers: it uploads what the device
 * records, sends it goals, profile, alarms and notifications, and answers the app's screens
 * (its bound clients) through a Messenger.
 */
public class BackgroundService extends Service implements SafeHandlerListener, DependencyInjector,
        PeripheralManager.PeripheralManagerListener, FileOffloader.FileOffloadListener {
    private static final String TAG = "BackgroundService";
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    private static final int NOTIFICATION_DELIVERED = 1;

    private final Messenger messenger = new Messenger(new SafeHandler(this));
    private final List<Messenger> clients = new ArrayList<>();
    private final Handler handler = new Handler();
    private PeripheralManager peripheralManager;
    private RootUrl rootUrl;
    private SharedPreferences prefs;
    private User user;
    private Energy energy = new Energy();
    private GemsData gems = new GemsData();
    /** The phone's own notifications count down from -1; the server's messages keep their ids. */
    private int notificationId;
    private NotificationReceiver pushReceiver;
    /** Raw files the device handed over, by name, kept until the server has them. */
    private final Map<String, BriratecFile> offloadFiles = new LinkedHashMap<>();

    private final BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            User updated = (User) intent.getBundleExtra(IntentConstants.BUNDLE_EXTRA).getSerializable(IntentConstants.USER);
            if (updated != null) {
                user = updated;
            }
        }
    };

    private final BroadcastReceiver phoneNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GeneralNotificationSettingsUtil.onIncomingNotification(BackgroundService.this,
                    intent.getStringExtra(IntentConstants.PACKAGE_ID), intent.getStringExtra(IntentConstants.NOTIFICATION));
        }
    };

    /** Incoming calls and texts go to the device while their device settings switches are on. */
    private final BroadcastReceiver callAndTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                        && number != null && EnabledFeaturesUtil.Feature.INCOMING_CALL_ALERT.isEnabled()
                        && SharedPreferencesUtil.getTouchSetting(prefs, SharedPrefsConstants.INCOMING_CALLS_ON)) {
                    postGeneralNotification("", number);
                }
            } else if (EnabledFeaturesUtil.Feature.SMS_ALERT.isEnabled()
                    && SharedPreferencesUtil.getTouchSetting(prefs, SharedPrefsConstants.TEXT_MESSAGES_ON)) {
                for (SmsMessage text : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    postGeneralNotification(text.getMessageBody(), text.getDisplayOriginatingAddress() + ":");
                }
            }
        }
    };

    private final Runnable alertMessagePoll = new Runnable() {
        @Override
        public void run() {
            pullAlertMessages();
            handler.postDelayed(this, AndroidConstants.GLOBAL_ALERT_MESSAGE_POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = SharedPreferencesUtil.getUserPrefs(this);
        user = SharedPreferencesUtil.getUserFromSharedPref(prefs);
        rootUrl = new RootUrl();
        rootUrl.loadUrlMapFromSharedPrefs(this);
        peripheralManager = PeripheralManager.getInstance(this);
        peripheralManager.setListener(this);
        FileOffloader.getInstance(this).beginOffloadLoop();

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(userUpdateReceiver, new IntentFilter(IntentConstants.USER_UPDATE));
        pushReceiver = new NotificationReceiver(peripheralManager);
        broadcasts.registerReceiver(pushReceiver, new IntentFilter(IntentConstants.PUSH_NOTIFICATION));
        registerReceiver(phoneNotificationReceiver, new IntentFilter(IntentConstants.ACTION_NOTIFICATION));
        IntentFilter callsAndTexts = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        callsAndTexts.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(callAndTextReceiver, callsAndTexts);

        if (user != null) {
            pushReceiver.setPeripheralName(user.getPebbleId());
            EnabledFeaturesUtil.getFeatureSetFromSharedPrefsImmediate(this);
            if (!user.hasPebbleId()) {
                EnabledFeaturesUtil.onNoDeviceRegistered(this, user, new EnabledFeaturesUtil.ServiceResultListener() {
                    @Override
                    public void onServiceResultReceived(int resultCode, boolean isVendorLicensed) {
                        sendToClients(AndroidConstants.UPDATE_FEATURE_COMPLETE, resultCode, null);
                    }
                }, rootUrl);
            }
            connectRegisteredDevice();
            handler.post(alertMessagePoll);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        FileOffloader.getInstance(this).endOffloadLoop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        unregisterReceiver(phoneNotificationReceiver);
        unregisterReceiver(callAndTextReceiver);
        peripheralManager.setListener(null);
        Peripheral peripheral = getPeripheral();
        if (peripheral != null) {
            peripheralManager.disconnect(peripheral);
        }
        super.onDestroy();
    }

    /*
     * Messages from the app's screens
     */

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                clients.add(msg.replyTo);
                break;
            case MSG_UNREGISTER_CLIENT:
                clients.remove(msg.replyTo);
                break;
            case AndroidConstants.SAVE_GOALS:
                saveGoals(msg.getData());
                break;
            case AndroidConstants.SETTINGS_MSG_PUSH_CHANGES:
                pushSettings(msg.arg2 == 0);
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_DEREG:
                deregisterDevice();
                break;
            case AndroidConstants.DEVICE_INFO_REQUEST:
                reply(msg.replyTo, AndroidConstants.DEVICE_INFO_RESULT, 0, deviceInfoBundle());
                break;
            case AndroidConstants.SYNC_ALARMS:
                reply(msg.replyTo, AndroidConstants.SYNC_ALARMS, syncAlarmsToDevice() ? 1 : 0, null);
                break;
            case AndroidConstants.SLEEP_MODE_MSG_START:
            case AndroidConstants.SLEEP_MODE_MSG_END:
                if (isConnected()) {
                    peripheralManager.setSleepTracking(getPeripheral(), msg.what == AndroidConstants.SLEEP_MODE_MSG_START);
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECT_REGISTERED_DEVICE:
                user = SharedPreferencesUtil.getUserFromSharedPref(prefs); // as registered meanwhile
                connectRegisteredDevice();
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_REGISTER_DEVICE:
                ActivityData today = user == null ? null : user.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
                peripheralManager.pair(msg.getData().getString("code"), today == null ? null : today.toSdkActivityData());
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_GOT_AUTH_TOKEN_FROM_SERVER:
                Peripheral registering = peripheralManager.getPeripheral(msg.getData().getString("name"));
                if (registering != null) {
                    peripheralManager.finishRegistration(registering, msg.getData().getString("authString"));
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_SCAN:
                peripheralManager.startScan();
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_STOP_SCAN:
                peripheralManager.stopScan();
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECT:
                peripheralManager.connect(msg.getData().getString("name"));
                break;
            case AndroidConstants.WEATHER_SETTINGS_TOGGLE_MSG:
                scheduleWeatherReset(msg.arg1 == AndroidConstants.WEATHER_SETTINGS_ON);
                break;
            case AndroidConstants.SEND_WEATHER:
                sendWeatherAlert(msg.arg1 == 1 ? msg.getData() : null);
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_REQUEST_ENERGY_UPDATE:
                replyEnergy(msg.replyTo);
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_CONSUME_ENERGY:
                energy.consumeEnergy(msg.arg1);
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_UPDATE_GEMS:
                GemsData sent = (GemsData) msg.getData().getSerializable("gems");
                if (sent != null) {
                    gems = sent;
                }
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_REQUEST_GEMS_UPDATE:
                Bundle gemsBundle = new Bundle();
                gemsBundle.putSerializable("gems", gems);
                // the game asks without a reply address: every client hears the count
                sendToClients(AndroidConstants.PEDOMETER_MSG_TYPE_GEMS_UPDATE, 0, gemsBundle);
                break;
            case AndroidConstants.FIRMWARE_MSG_TYPE_INSTALL_UPDATE:
                installUpdate(msg.getData().getString("filename"));
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_CHEAT:
                ActivityData cheat = (ActivityData) msg.getData().getSerializable("activityData");
                if (cheat != null) {
                    activityUpdated(null, cheat.toSdkActivityData());
                }
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_FORCE_ROLLOVER:
                if (user != null) {
                    user.getMotionState().newDay();
                    saveUser();
                }
                break;
            case AndroidConstants.PEDOMETER_MSG_TYPE_TEST_RESET_ACC:
                Log.i(TAG, "accelerometer reset requested");
                break;
            case AndroidConstants.WHAT_REQUEST_DEVICE_FORMAT:
                if (isConnected()) {
                    reply(msg.replyTo, AndroidConstants.WHAT_DEVICE_FORMAT_RESULT, peripheralManager.format(getPeripheral()), null);
                }
                break;
            case AndroidConstants.WHAT_REQUEST_MESSAGE_LOG_FLUSH:
                if (isConnected()) {
                    peripheralManager.flushMessageLog(getPeripheral());
                }
                break;
            case AndroidConstants.WHAT_SEND_DEVICE_INFO:
                sendDeviceInfoToServer();
                break;
            default:
                Log.w(TAG, "unknown message " + msg.what);
                break;
        }
    }

    private void reply(Messenger client, int what, int arg1, Bundle data) {
        Message message = Message.obtain(null, what, arg1, 0);
        if (data != null) {
            message.setData(data);
        }
        try {
            if (client != null) {
                client.send(message);
            }
        } catch (RemoteException e) {
            clients.remove(client);
        }
    }

    private void sendToClients(int what, int arg1, Bundle data) {
        for (Messenger client : new ArrayList<>(clients)) {
            reply(client, what, arg1, data);
        }
    }

    private Peripheral getPeripheral() {
        return user == null || !user.hasPebbleId() ? null : peripheralManager.getPeripheral(user.getPebbleId());
    }

    private boolean isConnected() {
        Peripheral peripheral = getPeripheral();
        return peripheral != null && peripheral.getState() == PeripheralState.BRIRATEC_PERIPHERAL_STATE_AUTHED;
    }

    private void connectRegisteredDevice() {
        if (isConnected()) {
            deviceReady(getPeripheral()); // registered while connected, as when just paired
        } else if (user != null && user.hasPebbleId()) {
            peripheralManager.connect(user.getPebbleId());
        }
    }

    private void saveUser() {
        SharedPreferencesUtil.putUserIntoSharedPref(prefs, user);
        Intent intent = new Intent(IntentConstants.USER_UPDATE);
        Bundle bundle = new Bundle();
        bundle.putSerializable(IntentConstants.USER, user);
        intent.putExtra(IntentConstants.BUNDLE_EXTRA, bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static ResultReceiver logResult(final String what) {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Log.i(TAG, what + ": " + resultCode);
            }
        };
    }

    private void saveGoals(Bundle goals) {
        if (user == null) {
            return;
        }
        user.setGoalSteps(goals.getLong("steps"));
        user.setGoalDistance(goals.getDouble("distance"));
        user.setGoalMinutes(goals.getDouble("time"));
        user.setGoalCalories(goals.getDouble("calories"));
        user.setGoalSleep(goals.getDouble("sleep"));
        user.setGoalStairs(goals.getLong("stairs"));
        saveUser();
        APIAccessUtil.postGoals(this, user, logResult("goals posted"), user.getGoalSteps(), user.getGoalDistance(),
                user.getGoalCalories(), user.getGoalMinutes(), user.getGoalSleep(), user.getGoalStairs(), rootUrl);
        sendGoalsToDevice();
    }

    private void sendGoalsToDevice() {
        if (isConnected()) {
            BriratecMilestoneGroup goals = new BriratecMilestoneGroup(user.getGoalSteps(),
                    WeightsAndMeasuresUtil.convertToImperialMiles(user.getGoalDistance()), user.getGoalMinutes(), user.getGoalCalories());
            peripheralManager.setMilestones(getPeripheral(), goals.toArray());
            peripheralManager.setActivityGoal(getPeripheral(), goals.getGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_STEPS));
        }
    }

    private void pushSettings(boolean logout) {
        user = SharedPreferencesUtil.getUserFromSharedPref(prefs);
        if (user == null) {
            return;
        }
        if (logout) {
            APIAccessUtil.logOut(this, user, null, new ResultReceiver(handler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    TerminateUtil.logoutUser(BackgroundService.this);
                }
            }, rootUrl);
            return;
        }
        HashMap<Object, Object> changes = new HashMap<>();
        changes.put("units", user.getProfile().getUnits());
        APIAccessUtil.postUserChanges(this, user, logResult("profile posted"), changes, rootUrl);
        if (isConnected()) {
            peripheralManager.updateUser(getPeripheral(), user.toSDKUser());
        }
    }

    private void deregisterDevice() {
        APIAccessUtil.postDeregisterDevice(this, user, new ExtendedResultReceiver(handler, this) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                boolean deregistered = resultCode == 200;
                if (deregistered) {
                    Peripheral peripheral = getPeripheral();
                    if (peripheral != null) {
                        peripheralManager.deregister(peripheral);
                    }
                    user.setPebbleId(null);
                    saveUser();
                    SharedPreferencesUtil.removeSavedManufacturerAndVendor(BackgroundService.this);
                    pushReceiver.setPeripheralName(null);
                }
                sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_DEREGISTERED, deregistered ? 1 : 0, null);
            }
        }, rootUrl);
    }

    private Bundle deviceInfoBundle() {
        Bundle bundle = new Bundle();
        Peripheral peripheral = getPeripheral();
        DeviceInfo deviceInfo = peripheral != null && peripheral.getDeviceInfo() != null
                ? peripheral.getDeviceInfo() : SharedPreferencesUtil.getDeviceInfo(this);
        bundle.putString("bundle_device_info", new Gson().toJson(deviceInfo));
        bundle.putInt("bundle_battery_level", isConnected() ? peripheralManager.getBattery(peripheral)
                : deviceInfo == null ? 0 : deviceInfo.getBatteryPercent());
        bundle.putLong("bundle_last_sync", SharedPreferencesUtil.getLastSync(this));
        bundle.putString("bundle_peripheral", user == null ? null : user.getPebbleId());
        return bundle;
    }

    /**
     * Writes the alarms to the device; those written are marked synced to it.
     */
    private boolean syncAlarmsToDevice() {
        if (!isConnected() || peripheralManager.isUpdating(getPeripheral())) {
            return false;
        }
        List<Alarm> alarms = AlarmTable.getAllAlarms(this);
        List<BriratecAlarm> deviceAlarms = new ArrayList<>();
        for (Alarm alarm : alarms) {
            if (!alarm.isDeleted() && alarm.isOn()) {
                deviceAlarms.add(toDeviceAlarm(alarm));
            }
        }
        PeripheralManager.BriratecErrorCode result = peripheralManager.setVibratingAlarms(getPeripheral(),
                deviceAlarms.toArray(new BriratecAlarm[0]), AlarmUtil.getVibrationDurationInSeconds(),
                AlarmUtil.getNumberOfVibrations(), AlarmUtil.getNumberOfSnoozeCycles());
        if (result != PeripheralManager.BriratecErrorCode.BRIRATEC_OK) {
            return false;
        }
        for (Alarm alarm : alarms) {
            alarm.setSyncedToDevice(true);
            AlarmTable.setAlarmSyncedToDevice(this, alarm);
        }
        AlarmTable.clean(this);
        AlarmUtil.pushUnsyncedAlarmsToServer(this);
        return true;
    }

    private static BriratecAlarm toDeviceAlarm(Alarm alarm) {
        Calendar today = Calendar.getInstance();
        List<BriratecAlarm.DayOfWeek> days = new ArrayList<>();
        for (Alarm.DayOfWeek day : Alarm.DayOfWeek.values()) {
            if (alarm.isRepeatingDay(day)) {
                days.add(BriratecAlarm.DayOfWeek.values()[day.ordinal()]);
            }
        }
        return new BriratecAlarm(new BriratecDateTime(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), alarm.getHour(), alarm.getMinute()), days, alarm.getMessage());
    }

    private void replyEnergy(Messenger client) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("energy", energy);
        reply(client, AndroidConstants.PEDOMETER_MSG_TYPE_ENERGY_UPDATE, 0, bundle);
    }

    private void installUpdate(String fileName) {
        UpdateManager updates = UpdateManager.getInstance();
        PeripheralManager.BriratecErrorCode result = isConnected()
                ? peripheralManager.runUpdate(getPeripheral(), getFileStreamPath(fileName).getAbsolutePath())
                : PeripheralManager.BriratecErrorCode.BRIRATEC_ERROR;
        updates.setUpdating(result == PeripheralManager.BriratecErrorCode.BRIRATEC_OK);
        updates.onStartUpdateResult(result);
        sendToClients(AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE, result.ordinal(), null);
    }

    private void sendDeviceInfoToServer() {
        Peripheral peripheral = getPeripheral();
        if (peripheral == null || peripheral.getDeviceInfo() == null) {
            return;
        }
        try {
            APIAccessUtil.sendDeviceInfoToServer(this, user, logResult("device info posted"),
                    new JSONObject(new Gson().toJson(peripheral.getDeviceInfo())), rootUrl);
        } catch (JSONException e) {
            Log.e(TAG, "device info", e);
        }
    }

    /*
     * Notifications to the device
     */

    /**
     * Shows a phone app's notification on the device for a day.
     */
    public void postGeneralNotification(String body, String title) {
        if (!isConnected()) {
            return;
        }
        long now = System.currentTimeMillis();
        peripheralManager.addNotification(getPeripheral(), --notificationId,
                PeripheralManager.NotificationType.BRIRATEC_NOTIFICATION_TYPE_GENERAL, title, body,
                DateUtil.getBriratecDateTimeFromUTCmillis(now), DateUtil.getBriratecDateTimeFromUTCmillis(now + 24 * 3600 * 1000L));
    }

    private void scheduleWeatherReset(boolean on) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent reset = new Intent(this, WeatherAlertAlarmReceiver.class).setAction(IntentConstants.RESET_WEATHER);
        PendingIntent pendingReset = PendingIntent.getBroadcast(this, IntentConstants.RESET_WEATHER_ALARM, reset,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (on) {
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, AndroidConstants.WEATHER_STEP_COUNT_RESET_HOUR);
            next.set(Calendar.MINUTE, AndroidConstants.WEATHER_STEP_COUNT_RESET_MINUTE);
            next.set(Calendar.SECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingReset);
            ActivityData today = user == null ? null : user.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
            int steps = today == null ? 0 : today.getStepCount();
            SharedPreferencesUtil.resetWeatherAlertValues(prefs, steps);
        } else {
            alarmManager.cancel(pendingReset);
            SharedPreferencesUtil.cancelWeatherAlertValues(prefs);
        }
    }

    /**
     * Sends today's forecast for the given place (latitude and longitude), or for the phone's
     * last known place when there is none, to the device.
     */
    private void sendWeatherAlert(Bundle place) {
        double latitude;
        double longitude;
        if (place != null) {
            latitude = place.getDouble("latitude");
            longitude = place.getDouble("longitude");
        } else {
            Location location = lastKnownLocation();
            if (location == null) {
                Log.w(TAG, "no location for the weather alert");
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        String url = String.format(Locale.US, ServerConstants.WEATHER_UNDERGROUND_SERVER_FORMAT,
                ServerConstants.WEATHER_UNDERGROUND_API_KEY, latitude, longitude);
        ResultReceiver forecastReceiver = new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != 200 || user == null) {
                    return;
                }
                try {
                    WeatherAlert alert = WeatherAlertBuilder.build(
                            new JSONObject(BaseRestService.getResponseStringFromBundle(resultData)), user.getProfile().getUnits());
                    postGeneralNotification(alert.toString(getResources()), "");
                    prefs.edit().putBoolean("weather_alert_sent", true).apply();
                } catch (JSONException e) {
                    Log.e(TAG, "bad forecast", e);
                }
            }
        };
        startService(PublicRestService.buildGetIntent(
                new IntentParams.Builder(this, url, forecastReceiver).cls(PublicRestService.class).build()));
    }

    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private void checkWeatherAlert(int steps) {
        if (EnabledFeaturesUtil.Feature.WEATHER.isEnabled()
                && SharedPreferencesUtil.getTouchSetting(prefs, "weather_alerts_on")
                && prefs.getBoolean("check_weather_steps", false)
                && !prefs.getBoolean("weather_alert_sent", false)
                && SharedPreferencesUtil.getWeatherStepDelta(prefs, steps) >= AndroidConstants.WEATHER_STEP_COUNT_THRESHOLD) {
            sendWeatherAlert(null);
        }
    }

    private void pullAlertMessages() {
        final int[] triggers = {AndroidConstants.ALERT_MESSAGE_FIRMWARE_UPGRADE, AndroidConstants.ALERT_MESSAGE_APP_UPGRADE,
                AndroidConstants.ALERT_MESSAGE_GLOBAL};
        Peripheral peripheral = getPeripheral();
        DeviceInfo deviceInfo = peripheral != null ? peripheral.getDeviceInfo() : null;
        for (final int trigger : triggers) {
            String url = new AlertMessageRequestBuilder(trigger, this, deviceInfo).build(rootUrl);
            ResultReceiver receiver = new ResultReceiver(handler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 200) {
                        String messages = BaseRestService.getResponseStringFromBundle(resultData);
                        if (!AlertMessageUtil.isEmpty(messages)) {
                            AlertMessageUtil.savePulledMessages(BackgroundService.this, messages, trigger);
                            sendToClients(AndroidConstants.ALERT_MESSAGES_INCOMING, trigger, null);
                        }
                    }
                }
            };
            startService(BriratecRestService.addUserFields(BriratecRestService.buildGetIntent(
                    new IntentParams.Builder(this, url, receiver).cls(BriratecRestService.class).build()),
                    user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken()));
        }
        SharedPreferencesUtil.setLastFetchedMessagesNow(prefs);
    }

    /*
     * The device's events
     */

    @Override
    public void peripheralFound(Peripheral peripheral) {
        Bundle bundle = new Bundle();
        bundle.putString("name", peripheral.getName());
        sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_FOUND_ADVERTISERS, 0, bundle);
    }

    @Override
    public void connectionFailed(Peripheral peripheral, ConnectionStage stage) {
        sendToClients(AndroidConstants.CONNECTION_FAILURE, stage.ordinal(), null);
    }

    @Override
    public void stateChanged(Peripheral peripheral, PeripheralState state) {
        Bundle bundle = new Bundle();
        bundle.putInt("ordinal", state.ordinal());
        bundle.putString("name", peripheral.getName());
        sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_DEVICE_STATE_UPDATED, state.ordinal(), bundle);
        if (state == PeripheralState.BRIRATEC_PERIPHERAL_STATE_AUTHED) {
            sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECTED, 0, null);
            if (user != null && peripheral.getName().equals(user.getPebbleId())) {
                deviceReady(peripheral);
            }
        } else if (state == PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_CONNECTED) {
            sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_DISCONNECTED, 0, null);
        }
    }

    /**
     * The user's device is connected and registered: it gets the user's settings and its data
     * is fetched.
     */
    private void deviceReady(Peripheral peripheral) {
        pushReceiver.setPeripheralName(peripheral.getName());
        peripheralManager.updateUser(peripheral, user.toSDKUser());
        sendGoalsToDevice();
        syncAlarmsToDevice();
        new Whitelist().getWhitelist(this, user, this);
        peripheralManager.sync(peripheral);
    }

    @Override
    public void authDeviceWithServer(Peripheral peripheral, String authString) {
        Bundle bundle = new Bundle();
        bundle.putString("authString", authString);
        bundle.putString("name", peripheral.getName());
        sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_GOT_AUTH_STRING_FROM_SDK, 0, bundle);
    }

    @Override
    public void deviceInfoUpdated(Peripheral peripheral, DeviceInfo deviceInfo) {
        SharedPreferencesUtil.saveDeviceInfo(this, deviceInfo);
        SharedPreferencesUtil.saveVendor(this, peripheralManager.getVendorID(peripheral));
        SharedPreferencesUtil.saveManufacturer(this, peripheralManager.getManufacturerID(peripheral));
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_battery_level", deviceInfo.getBatteryPercent());
        sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_DEVICE_INFO_RECEIVED, deviceInfo.getBatteryPercent(), bundle);
    }

    @Override
    public void activityUpdated(Peripheral peripheral, BriratecActivityData activity) {
        if (user == null) {
            return;
        }
        Motion motion = user.getMotionState();
        ActivityData today = motion.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
        if (today == null || !DateUtil.getCurrentDateAsString().equals(today.getActivityDate())) {
            motion.newDay();
            today = motion.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
        }
        today.setActivityData((int) activity.getWalking(), (int) activity.getRunning(), (int) activity.getStairs(),
                activity.getActivitySeconds(), activity.getCalories(), activity.getDistanceMiles());
        energy.updatePebbleCreatedEnergy((int) activity.getWalking(), (int) activity.getRunning(), (int) activity.getStairs());
        saveUser();
        Bundle bundle = new Bundle();
        bundle.putSerializable("activityData", today);
        sendToClients(AndroidConstants.PEDOMETER_MSG_TYPE_ACTIVITY_DATA, 0, bundle);
        for (Messenger client : new ArrayList<>(clients)) {
            replyEnergy(client);
        }
        checkWeatherAlert(today.getStepCount());
    }

    @Override
    public void cumulativeDataReceived(final Peripheral peripheral, final BriratecCumulativeActivityData[] data) {
        if (user == null || data.length == 0) {
            return;
        }
        // the answer may carry an updated user and messages for the device
        CumulativeDataOffloader.offloadCumulativeData(this, data, peripheral.getDeviceInfo(), user,
                new ExtendedResultReceiver(handler, this) {
                    @Override
                    public void onReceiveValidResult(int resultCode, Bundle resultData) {
                        if (resultCode != 200) {
                            return;
                        }
                        // stored on the server: the device need not send it again
                        BriratecDateTime[] times = new BriratecDateTime[data.length];
                        for (int i = 0; i < data.length; i++) {
                            times[i] = data[i].getUtc();
                        }
                        peripheralManager.deleteActivityData(peripheral, times);
                        SharedPreferencesUtil.setLastSync(BackgroundService.this, System.currentTimeMillis());
                        sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECTION_STATUS, 0, null);
                        loadHeartRate();
                    }
                }, rootUrl);
    }

    private void loadHeartRate() {
        if (!EnabledFeaturesUtil.Feature.HEART_RATE.isEnabled()) {
            return;
        }
        new HeartRateRetriever(new HeartRateReceiver() {
            @Override
            public void onReceiveHeartRateData(Bundle resultData, Bundle extras) {
                sendToClients(AndroidConstants.HEART_RATE_UPDATE, 0, extras);
            }
        }).loadTodayHeartRateData(this, user, prefs, rootUrl);
    }

    @Override
    public void updateProgress(Peripheral peripheral, double progress) {
        UpdateManager.getInstance().onUpdateProgress(progress);
        Bundle bundle = new Bundle();
        bundle.putDouble("progress", progress);
        sendToClients(AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_PROGRESS, 0, bundle);
    }

    @Override
    public void updateCompleted(Peripheral peripheral) {
        UpdateManager.getInstance().setUpdating(false);
        UpdateManager.getInstance().onOtaCompleted();
        sendToClients(AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FINISHED, 0, null);
    }

    @Override
    public void updateFailed(Peripheral peripheral, int error) {
        UpdateManager.getInstance().setUpdating(false);
        UpdateManager.getInstance().onConnectionFailed(String.valueOf(error));
        sendToClients(AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FAILED, error, null);
    }

    @Override
    public void operationStatusChanged(Peripheral peripheral, BriratecOperationStatus status) {
        Bundle bundle = new Bundle();
        bundle.putInt("ordinal", status.type().ordinal());
        bundle.putInt("progress", status.progress());
        sendToClients(AndroidConstants.PERIPHERAL_MSG_TYPE_OPERATION_STATUS, 0, bundle);
    }

    @Override
    public void sleepModeChanged(Peripheral peripheral, int state) {
        sendToClients(AndroidConstants.SLEEP_STATE, state, null);
    }

    @Override
    public void notificationStateChanged(Peripheral peripheral, int notificationId, int state) {
        if (state == NOTIFICATION_DELIVERED && notificationId > 0 && user != null) {
            NotificationStatusSubmitter.markMessageSent(this, new String[]{String.valueOf(notificationId)}, user, rootUrl);
        }
    }

    @Override
    public void musicCommandReceived(Peripheral peripheral, int command) {
        Log.i(TAG, "music command " + command);
    }

    @Override
    public boolean isMusicPlaying() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.isMusicActive();
    }

    /*
     * File offload
     */

    @Override
    public void filesRetrieved(Peripheral peripheral, BriratecFile[] files) {
        for (BriratecFile file : files) {
            offloadFiles.put(file.getFilename(), file); // handed over again on a new connection
        }
        FileOffloader.getInstance(this).setNeedsOffload();
    }

    /**
     * Posts the device's raw files; once the server has them the device may delete them.
     */
    @Override
    public void beginOffload() {
        final Peripheral peripheral = getPeripheral();
        final BriratecFile[] files = offloadFiles.values().toArray(new BriratecFile[0]);
        if (peripheral == null || files.length == 0) {
            FileOffloader.getInstance(this).markOffloadComplete();
            return;
        }
        try {
            FileOffloader.getInstance(this).offload(this,
                    GaeApi.getInstance().makeOffloadJsonObject(this, peripheral, files, user.getBriratecUserId()),
                    rootUrl.getUrlFromMap(RootUrlConstants.POST_GENERIC_FILE), new ResultReceiver(handler) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode != 200) {
                                return;
                            }
                            FileOffloader.getInstance(BackgroundService.this).markOffloadComplete();
                            offloadFiles.values().removeAll(Arrays.asList(files));
                            for (BriratecFile file : files) {
                                peripheralManager.deleteFile(peripheral, file);
                            }
                        }
                    });
        } catch (JSONException e) {
            Log.e(TAG, "raw files", e);
        }
    }

    @Override
    public void setWhiteList(String[] list) {
        if (list != null && isConnected()) {
            peripheralManager.setFileOffloadWhitelist(getPeripheral(), list);
        }
    }

    /*
     * DependencyInjector: the REST helpers the service calls read the url map through it
     */

    @Override
    public RootUrl getRootUrl() {
        return rootUrl;
    }

    @Override
    public ChartUtil getChartUtil() {
        return null;
    }

    @Override
    public Feedback getFeedback() {
        return null;
    }

    @Override
    public JournalManager getJournalManager() {
        return null;
    }
}
