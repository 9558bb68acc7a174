/*
 * Stand-in for the wristband and the native core of its SDK (libraries bledebugcommwrapper and
 * c++_shared), which can't be had here: one Touch wristband. It shows up to a Bluetooth scan
 * through Robolectric's Bluetooth shadows, accepts a GATT connection and then acts as the native
 * core would, through ShadowPeripheralManagerWrapper: it reports its state, device info and
 * battery, asks to be registered and checks the server's answer, counts the steps it is told to
 * count (walk) into activity and minute data, runs a firmware file to completion and restarts on
 * it, keeps what it is sent (alarms, goals, profile, notifications, sleep mode, whitelist) and
 * hands over the raw files written on it that the whitelist names.
 *
 * Registration: the auth string is "<version>:<token>" with a random token; the device accepts
 * the answer SHA-1 hex of its name followed by the token, which the server computes.
 * Firmware file: a text file whose first line is "version=<firmware version>".
 */
package com.briratec.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briratec.sdk.BriratecActivityData;
import com.briratec.sdk.BriratecActivityGoal;
import com.briratec.sdk.BriratecActivityMinute;
import com.briratec.sdk.BriratecAlarm;
import com.briratec.sdk.BriratecDateTime;
import com.briratec.sdk.BriratecUserProfile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class Wristband {
    public static final String AUTH_VERSION = "2";
    private static final int COMPANY_ID = 0x5356;
    private static Wristband current;

    final String name;
    final String address = "C0:FF:EE:00:00:01";
    int deviceId = -1;
    boolean connected;
    String registeredTo;
    String pendingToken;
    int battery = 80;
    String firmwareVersion = "1.200";
    final String fontVersion = "1.0";
    final String cypressVersion = "1.0";
    boolean updating;
    int sleepState;
    BriratecActivityData startingActivity;
    BriratecActivityGoal goal;
    BriratecActivityGoal[] milestones;
    BriratecUserProfile profile;
    BriratecAlarm[] alarms = new BriratecAlarm[0];
    String[] whitelist = new String[0];
    /** Raw files the band has written, by name, until the app has them deleted. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final List<String> notifications = new ArrayList<>();
    final StringBuilder messageLog = new StringBuilder();
    /** Steps counted per minute (epoch minute) that the app has not yet confirmed. */
    final TreeMap<Long, Integer> unsentMinutes = new TreeMap<>();
    long dayStepsBeforeUnsent;

    private Wristband(String name) {
        this.name = name;
    }

    /**
     * Switches on a new wristband showing this four-character code, where the phone's Bluetooth
     * can find it.
     */
    public static Wristband switchOn(String code) {
        current = new Wristband(String.format("H%011d%s00%s00", 0, code.substring(0, 2), code.substring(2, 4)));
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(current.address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(current.name);
        shadowDevice.setGattConnectionInterceptor(Wristband::acceptConnection);
        byte[] nameBytes = current.name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[nameBytes.length + 2 + 5];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        int i = nameBytes.length + 2;
        record[i] = 4;
        record[i + 1] = (byte) 0xFF; // manufacturer data: company id, then the busy flag
        record[i + 2] = (byte) COMPANY_ID;
        record[i + 3] = (byte) (COMPANY_ID >> 8);
        record[i + 4] = 0;
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        return current;
    }

    public static Wristband get() {
        return current;
    }

    private static void acceptConnection(final BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        new Handler(Looper.getMainLooper()).post(() -> {
            ShadowBluetoothDevice shadowDevice = Shadow.extract(gatt.getDevice());
            shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    /**
     * Ends the connection from the device's side, as when it goes out of reach.
     */
    public void goOutOfReach() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothDevice shadowDevice = Shadow.extract(adapter.getRemoteDevice(address));
        shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * Counts steps taken now; the app hears the new total at once when connected.
     */
    public void walk(int steps) {
        long minute = System.currentTimeMillis() / 60000;
        unsentMinutes.merge(minute, steps, Integer::sum);
        if (connected && registeredTo != null) {
            ShadowPeripheralManagerWrapper.wrapper().activityUpdated(deviceId, dayTotal());
        }
    }

    /**
     * Writes a raw file on the band; it goes to the app at once when connected and on the
     * whitelist.
     */
    public void writeFile(String fileName, String content) {
        files.put(fileName, content.getBytes(StandardCharsets.UTF_8));
        if (connected && registeredTo != null) {
            ShadowPeripheralManagerWrapper.handOverFiles(this);
        }
    }

    public boolean hasFile(String fileName) {
        return files.containsKey(fileName);
    }

    BriratecActivityData dayTotal() {
        long steps = dayStepsBeforeUnsent + unsentSteps();
        if (startingActivity != null) {
            steps += startingActivity.getWalking();
        }
        return activity(steps);
    }

    static BriratecActivityData activity(long steps) {
        // about 2000 steps a mile, 40 calories a thousand steps, one active second every two steps
        return new BriratecActivityData(steps, 0, 0, steps / 2, steps / 2000.0, steps * 0.04);
    }

    BriratecActivityMinute[] unsentMinuteData() {
        List<BriratecActivityMinute> minutes = new ArrayList<>();
        for (Map.Entry<Long, Integer> minute : unsentMinutes.entrySet()) {
            minutes.add(new BriratecActivityMinute(minute.getKey() * 60000, activity(minute.getValue())));
        }
        return minutes.toArray(new BriratecActivityMinute[0]);
    }

    static BriratecDateTime utcNow() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return new BriratecDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isRegistered() {
        return registeredTo != null;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public BriratecActivityGoal getGoal() {
        return goal;
    }

    public BriratecActivityGoal[] getMilestones() {
        return milestones;
    }

    public BriratecUserProfile getProfile() {
        return profile;
    }

    public BriratecAlarm[] getAlarms() {
        return alarms;
    }

    public String[] getWhitelist() {
        return whitelist;
    }

    /** Each as "<id>|<short text>|<full text>|<start>|<end>". */
    public List<String> getNotifications() {
        return notifications;
    }

    public int getSleepState() {
        return sleepState;
    }

    /** Steps counted today, with the activity the app started the device from. */
    public long walkedToday() {
        return dayTotal().getWalking();
    }

    private long unsentSteps() {
        long steps = 0;
        for (int minuteSteps : unsentMinutes.values()) {
            steps += minuteSteps;
        }
        return steps;
    }
}
