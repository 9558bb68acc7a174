package com.briratec.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Looper;

import com.briratec.app.manager.UpdateManager;
import com.briratec.app.sdktojson.JsonKeys;
import com.briratec.app.sdktojson.SbwJsonConfig;
import com.briratec.app.sdktojson.SdkToJsonConverter;
import com.briratec.sdk.datatypes.BriratecOperationStatus;
import com.briratec.sdk.datatypes.ConnectionStage;
import com.briratec.sdk.datatypes.PeripheralState;
import com.briratec.standin.Wristband;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's core against the wristband stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private Wristband band;
    private PeripheralManager manager;

    @Before
    public void newManager() throws Exception {
        Field instance = PeripheralManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        band = Wristband.switchOn("AB12");
        manager = PeripheralManager.getInstance(context);
        manager.setListener(events);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Peripheral pairAndRegister() {
        manager.pair("AB12", null);
        idle();
        String token = events.authString.split(":")[1];
        manager.finishRegistration(events.peripheral, DigestUtils.sha1Hex(band.getName() + token));
        idle();
        return events.peripheral;
    }

    @Test
    public void theWristbandShowingTheCodeIsFoundConnectedAndRegistered() {
        manager.pair("AB12", new BriratecActivityData(300, 0, 0, 0, 0, 0));
        idle();
        assertEquals(band.getName(), events.peripheral.getName());
        assertTrue(events.states.contains(PeripheralState.BRIRATEC_PERIPHERAL_STATE_CONNECTED));
        assertTrue(events.states.contains(PeripheralState.BRIRATEC_PERIPHERAL_STATE_AUTH_WITH_SERVER));
        assertTrue(events.authString.startsWith(Wristband.AUTH_VERSION + ":"));

        String token = events.authString.split(":")[1];
        manager.finishRegistration(events.peripheral, DigestUtils.sha1Hex(band.getName() + token));
        idle();
        assertEquals(PeripheralState.BRIRATEC_PERIPHERAL_STATE_AUTHED, events.peripheral.getState());
        assertTrue(events.peripheral.isConnected());
        assertTrue(band.isRegistered());
        assertEquals(band.getName(), events.deviceInfo.getSerialNum());
        assertEquals(300, band.walkedToday());
        assertTrue(manager.isTracked(band.getName()));
    }

    @Test
    public void aWrongServerAnswerLeavesTheDeviceUnregistered() {
        manager.pair("AB12", null);
        idle();
        manager.finishRegistration(events.peripheral, "not the answer");
        idle();
        assertEquals(PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_AUTHED, events.peripheral.getState());
        assertFalse(band.isRegistered());
    }

    @Test
    public void noDeviceShowingTheCodeEndsTheScanAsNotFound() {
        manager.pair("ZZ99", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ConnectionStage.SCANNING, events.failedStage);
        assertNull(events.peripheral);
    }

    @Test
    public void aLostDeviceIsConnectedAgain() {
        Peripheral peripheral = pairAndRegister();
        band.goOutOfReach();
        idle();
        assertFalse(peripheral.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(peripheral.isConnected());
        assertEquals(PeripheralState.BRIRATEC_PERIPHERAL_STATE_AUTHED, peripheral.getState());
    }

    @Test
    public void aDeviceTheUserDisconnectsIsNotConnectedAgain() {
        Peripheral peripheral = pairAndRegister();
        band.goOutOfReach();
        idle();
        manager.disconnect(peripheral);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(peripheral.isConnected());
    }

    @Test
    public void aPacketOfTheUsualTwentyBytesIsHandedOnToBeSent() {
        final List<byte[]> queued = new ArrayList<>();
        PeripheralManagerWrapper.setHandler((PeripheralManagerWrapper.PeripheralManagerWrapperListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PeripheralManagerWrapper.PeripheralManagerWrapperListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("queuePacket")) {
                        queued.add((byte[]) args[1]);
                    }
                    return null;
                }));
        byte[] packet = new byte[20];
        PeripheralManagerWrapper.sendPacket(0, packet, packet.length); // as the native core sends it
        assertEquals(1, queued.size());
    }

    /**
     * Gives the connected peripheral a characteristic to send on, as a device with the Briratec
     * service has; the core's packets then go out through the GATT.
     */
    private ShadowBluetoothGatt sendsPackets(Peripheral peripheral) {
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(tx);
        EnumMap<BriratecGattAttributes.BriratecGattCharacteristic, BluetoothGattCharacteristic> map =
                new EnumMap<>(BriratecGattAttributes.BriratecGattCharacteristic.class);
        map.put(BriratecGattAttributes.BriratecGattCharacteristic.TXS, tx);
        peripheral.setBriratecGattService(BriratecGattAttributes.BriratecGattService.SINGLE_CHARACTERISTIC);
        peripheral.setCharacteristicMap(map);
        return Shadow.extract(peripheral.getGatt());
    }

    private int idOf(Peripheral peripheral) {
        return ((PeripheralMap) ReflectionHelpers.getField(manager, "peripheralMap")).getDeviceID(peripheral);
    }

    @Test
    public void aPacketTheBusyStackRefusesIsWrittenOnceItIsFree() {
        Peripheral peripheral = pairAndRegister();
        ShadowBluetoothGatt gatt = sendsPackets(peripheral);
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        byte[] packet = {1, 2, 3};
        manager.queuePacket(idOf(peripheral), packet);
        idle();
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(packet, gatt.getLatestWrittenBytes());
    }

    @Test
    public void theCoresLastPacketsAreSentBeforeADeregisteredDeviceIsForgotten() {
        Peripheral peripheral = pairAndRegister();
        ShadowBluetoothGatt gatt = sendsPackets(peripheral);
        byte[] packet = {4, 5, 6};
        manager.queuePacket(idOf(peripheral), packet);
        manager.deregister(peripheral);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(packet, gatt.getLatestWrittenBytes());
        assertFalse(manager.isTracked(band.getName()));
    }

    @Test
    public void countedStepsComeBackAsCumulativeDataForTheUpload() throws Exception {
        Peripheral peripheral = pairAndRegister();
        band.walk(500);
        idle();
        assertEquals(500, events.activity.getWalking());

        assertTrue(manager.sync(peripheral));
        idle();
        BriratecCumulativeActivityData[] data = events.cumulativeData;
        JSONObject upload = SdkToJsonConverter.convertCumulativeData(new SbwJsonConfig("touch", "1.0.710p", "android", "sbw"),
                "42", peripheral.getName(), peripheral.getDeviceInfo(), data, false);
        JSONObject activity = upload.getJSONArray(JsonKeys.USERS).getJSONObject(0).getJSONArray(JsonKeys.ACTIVITY).getJSONObject(0);
        assertEquals(500, activity.getInt(JsonKeys.STEP));
        assertEquals(500, activity.getJSONArray(JsonKeys.MIN_DATA).getJSONObject(0).getInt(JsonKeys.STEP));
        assertTrue(SdkToJsonConverter.validateCumulativeActivityData(upload));

        // once the upload is stored the device does not send it again
        assertTrue(manager.deleteActivityData(peripheral, new BriratecDateTime[]{data[0].getUtc()}));
        assertFalse(manager.sync(peripheral));
    }

    @Test
    public void aFirmwareUpdateReportsProgressAndCompletionThroughTheUpdateManager() throws Exception {
        Peripheral peripheral = pairAndRegister();
        final UpdateManager updates = UpdateManager.getInstance();
        final List<UpdateManager.UpdateEvent> updateEvents = new ArrayList<>();
        updates.setListener(updateEvents::add);
        events.updates = updates;
        File file = new File(context.getFilesDir(), "sh02_ota.bin");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("version=1.300\n");
        }

        band.walk(10); // a device with unsynced data refuses the update
        updates.onStartUpdateResult(manager.runUpdate(peripheral, file.getAbsolutePath()));
        assertEquals(UpdateManager.UpdateEvent.BRIRATEC_ERROR_NOT_EMPTY, updateEvents.get(0));
        manager.sync(peripheral);
        idle();
        manager.deleteActivityData(peripheral, new BriratecDateTime[]{events.cumulativeData[0].getUtc()});

        updates.onStartUpdateResult(manager.runUpdate(peripheral, file.getAbsolutePath()));
        assertTrue(manager.isUpdating(peripheral));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(updateEvents.contains(UpdateManager.UpdateEvent.INITIAL_FORMAT));
        assertTrue(updateEvents.contains(UpdateManager.UpdateEvent.TRANSFERRING));
        assertTrue(updateEvents.contains(UpdateManager.UpdateEvent.FINISHING));
        assertEquals(UpdateManager.UpdateEvent.SUCCESS, updateEvents.get(updateEvents.size() - 2));
        assertFalse(manager.isUpdating(peripheral));
        assertEquals("1.300", manager.getFirmwareVersion(peripheral));
        updates.setListener(null);
    }

    @Test
    public void aNotificationIsKeptByTheDeviceWithItsTimes() {
        Peripheral peripheral = pairAndRegister();
        BriratecDateTime start = new BriratecDateTime(2026, 12, 13, 9, 0);
        BriratecDateTime end = new BriratecDateTime(2026, 12, 14, 9, 0);
        manager.addNotification(peripheral, 7, PeripheralManager.NotificationType.BRIRATEC_NOTIFICATION_TYPE_GENERAL,
                "Walk", "Time for a walk", start, end);
        manager.addSurvey(peripheral, 8, "Feeling fine?", new String[]{"Y", "N"}, start, end);
        idle();
        assertTrue(band.getNotifications().contains("7|Walk|Time for a walk|" + start + "|" + end));
        assertTrue(band.getNotifications().contains("8|Feeling fine?|Y|N|" + start + "|" + end));
        assertEquals(7, events.deliveredNotification);
    }

    static class Events implements PeripheralManager.PeripheralManagerListener {
        Peripheral peripheral;
        ConnectionStage failedStage;
        final List<PeripheralState> states = new ArrayList<>();
        String authString;
        DeviceInfo deviceInfo;
        BriratecActivityData activity;
        BriratecCumulativeActivityData[] cumulativeData;
        int deliveredNotification = -1;
        UpdateManager updates;

        @Override public void peripheralFound(Peripheral peripheral) { }
        @Override public void connectionFailed(Peripheral peripheral, ConnectionStage stage) { failedStage = stage; }
        @Override public void stateChanged(Peripheral peripheral, PeripheralState state) { this.peripheral = peripheral; states.add(state); }
        @Override public void authDeviceWithServer(Peripheral peripheral, String authString) { this.authString = authString; }
        @Override public void deviceInfoUpdated(Peripheral peripheral, DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }
        @Override public void activityUpdated(Peripheral peripheral, BriratecActivityData activity) { this.activity = activity; }
        @Override public void cumulativeDataReceived(Peripheral peripheral, BriratecCumulativeActivityData[] data) { cumulativeData = data; }
        @Override public void updateProgress(Peripheral peripheral, double progress) { updates.onUpdateProgress(progress); }
        @Override public void updateCompleted(Peripheral peripheral) { updates.onOtaCompleted(); }
        @Override public void updateFailed(Peripheral peripheral, int error) { }
        @Override public void operationStatusChanged(Peripheral peripheral, BriratecOperationStatus status) { }
        @Override public void sleepModeChanged(Peripheral peripheral, int state) { }
        @Override public void notificationStateChanged(Peripheral peripheral, int id, int state) { deliveredNotification = id; }
        @Override public void musicCommandReceived(Peripheral peripheral, int command) { }
        @Override public void filesRetrieved(Peripheral peripheral, BriratecFile[] files) { }
        @Override public boolean isMusicPlaying() { return false; }
    }
}
