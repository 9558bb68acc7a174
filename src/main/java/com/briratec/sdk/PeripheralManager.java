package com.briratec.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.briratec.sdk.datatypes.BriratecManufacturer;
import com.briratec.sdk.datatypes.BriratecOperationStatus;
import com.briratec.sdk.datatypes.BriratecVendor;
import com.briratec.sdk.datatypes.ConnectionStage;
import com.briratec.sdk.datatypes.PeripheralState;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's core: finds Briratec peripherals with the Bluetooth adapter, connects to them over
 * GATT and hands packets between GATT and the native core, which runs the device protocol. The
 * app works with the devices through this singleton and hears their events through its listener.
 */
public class PeripheralManager implements PeripheralManagerWrapper.PeripheralManagerWrapperListener {
    private static final String TAG = "PeripheralManager";
    /** Bluetooth SIG company identifier in a Briratec device's manufacturer data. */
    private static final int BRIRATEC_COMPANY_ID = 0x5356;
    private static final int MTU = 20;
    private static final long SCAN_TIMEOUT = 30 * 1000;
    private static final long CONNECTION_TIMEOUT = 20 * 1000;
    private static final long RECONNECT_DELAY = 10 * 1000;
    private static final long WRITE_RETRY_DELAY = 100;
    /** Bluetooth's standard client characteristic configuration descriptor. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static PeripheralManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PeripheralMap peripheralMap = new PeripheralMap();
    /** Devices seen by the scan, by peripheral name. */
    private final Map<String, BluetoothDevice> foundDevices = new HashMap<>();
    private PeripheralManagerListener listener;
    private boolean scanning;
    /** What the running scan looks for: a device's code (to pair it) or its name. */
    private String wantedCode;
    private String wantedName;
    private BriratecActivityData pairingActivityData;

    public enum BriratecErrorCode {
        BRIRATEC_OK,
        BRIRATEC_ERROR,
        BRIRATEC_ERROR_BUSY,
        BRIRATEC_ERROR_NOT_EMPTY,
        BRIRATEC_ERROR_LOW_POWER,
        BRIRATEC_ERROR_FILE_TOO_LARGE;

        static BriratecErrorCode fromInt(int code) {
            BriratecErrorCode[] codes = values();
            return code >= 0 && code < codes.length ? codes[code] : BRIRATEC_ERROR;
        }
    }

    /** The kind of a notification, as the native core numbers it. */
    public enum NotificationType {
        BRIRATEC_NOTIFICATION_TYPE_GENERAL(0);

        private final int code;

        NotificationType(int code) {
            this.code = code;
        }
    }

    /**
     * What the app hears of its devices. Callbacks come on the main thread.
     */
    public interface PeripheralManagerListener {
        void peripheralFound(Peripheral peripheral);
        /** peripheral is null when the scan found no device it looked for. */
        void connectionFailed(Peripheral peripheral, ConnectionStage stage);
        void stateChanged(Peripheral peripheral, PeripheralState state);
        /** The device asks to be registered: send authString to the server, its answer to finishRegistration. */
        void authDeviceWithServer(Peripheral peripheral, String authString);
        void deviceInfoUpdated(Peripheral peripheral, DeviceInfo deviceInfo);
        void activityUpdated(Peripheral peripheral, BriratecActivityData activity);
        void cumulativeDataReceived(Peripheral peripheral, BriratecCumulativeActivityData[] data);
        void updateProgress(Peripheral peripheral, double progress);
        void updateCompleted(Peripheral peripheral);
        void updateFailed(Peripheral peripheral, int error);
        void operationStatusChanged(Peripheral peripheral, BriratecOperationStatus status);
        void sleepModeChanged(Peripheral peripheral, int state);
        void notificationStateChanged(Peripheral peripheral, int notificationId, int state);
        void musicCommandReceived(Peripheral peripheral, int command);
        boolean isMusicPlaying();
        /** The device hands over its raw files; delete each with deleteFile once it is stored. */
        void filesRetrieved(Peripheral peripheral, BriratecFile[] files);
    }

    private PeripheralManager(Context context) {
        this.context = context.getApplicationContext();
        PeripheralManagerWrapper.setHandler(this);
    }

    public static synchronized PeripheralManager getInstance(Context context) {
        if (instance == null) {
            instance = new PeripheralManager(context);
        }
        return instance;
    }

    public void setListener(PeripheralManagerListener listener) {
        this.listener = listener;
    }

    /*
     * Peripherals
     */

    public Peripheral getPeripheral(String name) {
        return peripheralMap.getPeripheral(name);
    }

    /**
     * The tracked peripheral of that name, or a new one, tracked from now on.
     */
    public Peripheral getPeripheralInstance(String name, String address) {
        Peripheral peripheral = peripheralMap.getPeripheral(name);
        if (peripheral == null) {
            peripheral = new Peripheral(name, address, 0);
            peripheralMap.createPeripheral(peripheral);
        }
        return peripheral;
    }

    public boolean isTracked(String name) {
        return peripheralMap.isTracked(name);
    }

    public boolean isUpdating(Peripheral peripheral) {
        return peripheral != null && peripheral.isUpdating();
    }

    /*
     * Scanning and connecting
     */

    /**
     * Scans and reports each Briratec device found.
     */
    public boolean startScan() {
        BluetoothAdapter adapter = getAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.w(TAG, "Bluetooth is off, no scan");
            return false;
        }
        if (!scanning) {
            scanning = true;
            scanner.startScan(scanCallback);
        }
        return true;
    }

    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        wantedCode = null;
        wantedName = null;
        if (scanning) {
            scanning = false;
            BluetoothAdapter adapter = getAdapter();
            if (adapter != null && adapter.getBluetoothLeScanner() != null) {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }
    }

    /**
     * Looks for the device showing this code, connects to it and registers it with this app,
     * starting it from the given activity.
     */
    public void pair(String code, BriratecActivityData startingActivity) {
        pairingActivityData = startingActivity;
        searchFor(code, null);
    }

    /**
     * Looks for the device of that name and connects to it.
     */
    public void connect(String name) {
        Peripheral tracked = peripheralMap.getPeripheral(name);
        if (tracked != null && (tracked.isConnected() || tracked.isConnectionStarted())) {
            return;
        }
        searchFor(null, name);
    }

    private void searchFor(String code, String name) {
        stopScan();
        wantedCode = code;
        wantedName = name;
        if (!startScan()) {
            wantedCode = null;
            wantedName = null;
            notifyConnectionFailed(null, ConnectionStage.SCANNING);
            return;
        }
        // a device found before this search started is taken at once
        for (String found : foundDevices.keySet()) {
            if (scanning && isWanted(found)) {
                connectFound(found);
            }
        }
        if (scanning) {
            handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        }
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            boolean searching = wantedCode != null || wantedName != null;
            stopScan();
            if (searching) {
                notifyConnectionFailed(null, ConnectionStage.SCANNING);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            deviceFound(result);
        }
    };

    private void deviceFound(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(BRIRATEC_COMPANY_ID);
        if (data == null || data.length == 0) {
            return; // not a Briratec device
        }
        ManufacturerInfo info = new ManufacturerInfo(new byte[]{
                (byte) BRIRATEC_COMPANY_ID, (byte) (BRIRATEC_COMPANY_ID >> 8), data[0]});
        BluetoothDevice device = result.getDevice();
        String name = record.getDeviceName() != null ? record.getDeviceName() : device.getName();
        if (name == null || info.isAlreadyProcessing()) {
            return;
        }
        foundDevices.put(name, device);
        Peripheral peripheral = peripheralMap.getPeripheral(name);
        if (peripheral == null) {
            peripheral = new Peripheral(name, device.getAddress(), result.getRssi());
        } else {
            peripheral.setRSSI(result.getRssi());
        }
        if (listener != null) {
            listener.peripheralFound(peripheral);
        }
        if (isWanted(name)) {
            connectFound(name);
        }
    }

    private boolean isWanted(String name) {
        return name != null && (name.equals(wantedName)
                || (wantedCode != null && wantedCode.equalsIgnoreCase(new Peripheral(name, null, 0).getCode())));
    }

    private void connectFound(String name) {
        boolean pairing = wantedCode != null;
        stopScan();
        BluetoothDevice device = foundDevices.get(name);
        Peripheral peripheral = getPeripheralInstance(name, device.getAddress());
        peripheral.setShouldPair(pairing);
        if (pairing) {
            peripheral.setStartingActivityData(pairingActivityData);
        }
        connectGatt(peripheral, device);
    }

    private void connectGatt(Peripheral peripheral, BluetoothDevice device) {
        peripheral.setManualDisconnect(false);
        peripheral.setStopReconnect(false);
        peripheral.setConnectionStarted(true);
        peripheral.setConnectionStartedTime(System.currentTimeMillis());
        ConnectionTimeoutSoft timeout = peripheralMap.getConnectionTimeoutSoft(peripheral);
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
        timeout = new ConnectionTimeoutSoft(peripheral);
        peripheralMap.setConnectionTimeoutSoft(peripheral, timeout);
        handler.postDelayed(timeout, CONNECTION_TIMEOUT);
        peripheral.setGatt(device.connectGatt(context, false, gattCallback));
    }

    /**
     * Disconnects on the user's wish: no reconnect follows.
     */
    public void disconnect(Peripheral peripheral) {
        peripheral.setManualDisconnect(true);
        if (peripheral.getGatt() != null) {
            peripheral.getGatt().disconnect();
        }
    }

    /**
     * Removes this app's user from the device and forgets the device once the packets that the
     * core queued for it are sent.
     */
    public void deregister(final Peripheral peripheral) {
        if (peripheralMap.isTracked(peripheral)) {
            PeripheralManagerWrapper.removeUser(peripheralMap.getDeviceID(peripheral));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (peripheralMap.isTracked(peripheral)
                            && (peripheralMap.arePacketsPending(peripheral) || peripheralMap.isSendingPackets(peripheral))) {
                        handler.postDelayed(this, WRITE_RETRY_DELAY);
                        return;
                    }
                    disconnect(peripheral);
                    peripheralMap.removePeripheral(peripheral);
                }
            });
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Peripheral peripheral = peripheralMap.getPeripheral(gatt);
                    if (peripheral == null) {
                        gatt.close();
                    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                        peripheral.setBluetoothConnected(true);
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        peripheralDisconnected(peripheral);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Peripheral peripheral = peripheralMap.getPeripheral(gatt);
                    if (peripheral != null) {
                        mapCharacteristics(peripheral, gatt);
                        if (!enableNextNotification(peripheral, gatt)) {
                            peripheralConnected(peripheral);
                        }
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] packet = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int id = peripheralMap.getDeviceID(gatt);
                    if (id >= 0 && packet != null) {
                        PeripheralManagerWrapper.receivedPacket(id, packet, packet.length);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Peripheral peripheral = peripheralMap.getPeripheral(gatt);
                    if (peripheral != null) {
                        peripheralMap.setSendingPackets(peripheral, false);
                        sendNextPacket(peripheral);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Peripheral peripheral = peripheralMap.getPeripheral(gatt);
                    if (peripheral != null && !enableNextNotification(peripheral, gatt)) {
                        peripheralConnected(peripheral);
                    }
                }
            });
        }
    };

    /**
     * Finds the Briratec service among the discovered ones and keeps its characteristics, asking
     * to be notified of what the device sends.
     */
    private void mapCharacteristics(Peripheral peripheral, BluetoothGatt gatt) {
        Map<BriratecGattAttributes.BriratecGattCharacteristic, BluetoothGattCharacteristic> map =
                new EnumMap<>(BriratecGattAttributes.BriratecGattCharacteristic.class);
        for (BluetoothGattService gattService : gatt.getServices()) {
            BriratecGattAttributes.BriratecGattService service =
                    BriratecGattAttributes.BriratecGattService.getBriratecGattServiceFromUuid(gattService.getUuid().toString());
            if (service == null) {
                continue;
            }
            peripheral.setBriratecGattService(service);
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                BriratecGattAttributes.BriratecGattCharacteristic type =
                        service.getCharacteristicFromUuid(characteristic.getUuid().toString());
                if (type != null) {
                    map.put(type, characteristic);
                }
            }
            for (BriratecGattAttributes.BriratecGattCharacteristic rx : service.getRxCharacteristics()) {
                if (map.containsKey(rx)) {
                    gatt.setCharacteristicNotification(map.get(rx), true);
                }
            }
        }
        peripheral.setCharacteristicMap(map);
    }

    /**
     * Writes the configuration descriptor of the next rx characteristic not yet enabled; false when none is left.
     */
    private boolean enableNextNotification(Peripheral peripheral, BluetoothGatt gatt) {
        BriratecGattAttributes.BriratecGattService service = peripheral.getBriratecGattService();
        if (service == null) {
            return false;
        }
        for (BriratecGattAttributes.BriratecGattCharacteristic rx : service.getRxCharacteristics()) {
            BluetoothGattCharacteristic characteristic =
                    peripheral.containsCharacteristicMapKey(rx) ? peripheral.getCharacteristic(rx) : null;
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor != null
                    && !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(descriptor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ends the connecting stage once every notification is enabled, and tells the core.
     */
    private void peripheralConnected(Peripheral peripheral) {
        handler.removeCallbacks(peripheralMap.getConnectionTimeoutSoft(peripheral));
        peripheral.setConnectionStarted(false);
        PeripheralManagerWrapper.didConnect(peripheralMap.getDeviceID(peripheral), MTU);
    }

    private void peripheralDisconnected(final Peripheral peripheral) {
        handler.removeCallbacks(peripheralMap.getConnectionTimeoutSoft(peripheral));
        peripheral.setBluetoothConnected(false);
        peripheral.setConnectionStarted(false);
        if (peripheral.getGatt() != null) {
            peripheral.getGatt().close();
            peripheral.setGatt(null);
        }
        if (!peripheralMap.isTracked(peripheral)) {
            return;
        }
        peripheralMap.clearPendingPackets(peripheral);
        peripheralMap.setSendingPackets(peripheral, false);
        PeripheralManagerWrapper.didDisconnect(peripheralMap.getDeviceID(peripheral));
        if (!peripheral.getManualDisconnect() && !peripheral.getStopReconnect()) {
            ScheduledReconnect reconnect = new ScheduledReconnect(peripheral);
            peripheralMap.setScheduledReconnect(peripheral, reconnect);
            handler.postDelayed(reconnect, RECONNECT_DELAY);
        }
    }

    /**
     * Connects again to a peripheral that was lost.
     */
    class ScheduledReconnect implements Runnable {
        private final Peripheral peripheral;

        ScheduledReconnect(Peripheral peripheral) {
            this.peripheral = peripheral;
        }

        @Override
        public void run() {
            peripheralMap.setScheduledReconnect(peripheral, null);
            if (peripheralMap.isTracked(peripheral) && !peripheral.isConnected() && !peripheral.getManualDisconnect()) {
                connect(peripheral.getName());
            }
        }
    }

    /**
     * Gives up a connection that did not come up in time.
     */
    class ConnectionTimeoutSoft implements Runnable {
        private final Peripheral peripheral;

        ConnectionTimeoutSoft(Peripheral peripheral) {
            this.peripheral = peripheral;
        }

        @Override
        public void run() {
            if (peripheral.isConnectionStarted()) {
                Log.w(TAG, peripheral + " connection timed out");
                peripheral.setConnectionStarted(false);
                peripheral.setStopReconnect(true);
                disconnect(peripheral);
                notifyConnectionFailed(peripheral, ConnectionStage.CONNECTING);
            }
        }
    }

    private void notifyConnectionFailed(Peripheral peripheral, ConnectionStage stage) {
        if (listener != null) {
            listener.connectionFailed(peripheral, stage);
        }
    }

    /*
     * Packets between GATT and the native core
     */

    @Override
    public void queuePacket(int deviceID, byte[] buffer) {
        final Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral == null) {
            return;
        }
        peripheralMap.addPacket(peripheral, buffer);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendNextPacket(peripheral);
            }
        });
    }

    private void sendNextPacket(Peripheral peripheral) {
        if (!peripheralMap.isTracked(peripheral) || peripheralMap.isSendingPackets(peripheral)) {
            return;
        }
        BriratecGattAttributes.BriratecGattCharacteristic tx = peripheral.getBriratecGattService().getTxCharacteristics()[0];
        if (peripheral.getGatt() == null || !peripheral.containsCharacteristicMapKey(tx)) {
            Log.w(TAG, peripheral + " no characteristic to send on, packets dropped");
            peripheralMap.clearPendingPackets(peripheral);
            return;
        }
        byte[] packet = peripheralMap.getNextPacket(peripheral);
        if (packet != null) {
            peripheralMap.setSendingPackets(peripheral, true);
            new PacketWrite(peripheral, peripheral.getCharacteristic(tx), packet).run();
        }
    }

    /**
     * Writes one packet; while the stack is busy and refuses it, the same packet is written again
     * shortly, before any later one.
     */
    class PacketWrite implements Runnable {
        private final Peripheral peripheral;
        private final BluetoothGattCharacteristic characteristic;
        private final byte[] packet;

        PacketWrite(Peripheral peripheral, BluetoothGattCharacteristic characteristic, byte[] packet) {
            this.peripheral = peripheral;
            this.characteristic = characteristic;
            this.packet = packet;
        }

        @Override
        public void run() {
            if (peripheralMap.isTracked(peripheral) && peripheralMap.isSendingPackets(peripheral)
                    && peripheral.getGatt() != null) {
                characteristic.setValue(packet);
                if (!peripheral.getGatt().writeCharacteristic(characteristic)) {
                    handler.postDelayed(this, WRITE_RETRY_DELAY);
                }
            }
        }
    }

    /*
     * Device operations
     */

    /**
     * Finishes a registration with the server's answer to the device's auth string.
     */
    public void finishRegistration(Peripheral peripheral, String serverAnswer) {
        PeripheralManagerWrapper.finishRegistration(peripheralMap.getDeviceID(peripheral), serverAnswer);
    }

    /**
     * Asks the device for the activity it holds; it arrives through cumulativeDataReceived.
     */
    public boolean sync(Peripheral peripheral) {
        return PeripheralManagerWrapper.checkForNewData(peripheralMap.getDeviceID(peripheral));
    }

    /**
     * Tells the device that the data of these times is stored, so it need not send it again.
     */
    public boolean deleteActivityData(Peripheral peripheral, BriratecDateTime[] times) {
        return PeripheralManagerWrapper.deleteActivityDataList(peripheralMap.getDeviceID(peripheral), times, times.length);
    }

    public BriratecErrorCode runUpdate(Peripheral peripheral, String fileName) {
        BriratecErrorCode result = BriratecErrorCode.fromInt(
                PeripheralManagerWrapper.runUpdateWithFileName(peripheralMap.getDeviceID(peripheral), fileName, false));
        peripheral.updating = result == BriratecErrorCode.BRIRATEC_OK;
        return result;
    }

    public boolean setActivityGoal(Peripheral peripheral, BriratecActivityGoal goal) {
        peripheral.currentGoal = goal;
        return PeripheralManagerWrapper.setActivityGoal(peripheralMap.getDeviceID(peripheral), goal);
    }

    public boolean setMilestones(Peripheral peripheral, BriratecActivityGoal[] milestones) {
        peripheral.milestones = milestones;
        return PeripheralManagerWrapper.setMilestones(peripheralMap.getDeviceID(peripheral), milestones, milestones.length);
    }

    public void updateUser(Peripheral peripheral, BriratecUserProfile profile) {
        PeripheralManagerWrapper.updateUser(peripheralMap.getDeviceID(peripheral), profile);
    }

    public BriratecErrorCode setVibratingAlarms(Peripheral peripheral, BriratecAlarm[] alarms, int alarmSeconds,
                                                int alarmMinutes, int snoozeTime) {
        return BriratecErrorCode.fromInt(PeripheralManagerWrapper.setVibratingAlarms(
                peripheralMap.getDeviceID(peripheral), alarms, alarms.length, alarmSeconds, alarmMinutes, snoozeTime));
    }

    public void setSleepTracking(Peripheral peripheral, boolean on) {
        if (on) {
            PeripheralManagerWrapper.enableSleepTrackingMode(peripheralMap.getDeviceID(peripheral));
        } else {
            PeripheralManagerWrapper.disableSleepTrackingMode(peripheralMap.getDeviceID(peripheral));
        }
    }

    public int getSleepTrackingState(Peripheral peripheral) {
        return PeripheralManagerWrapper.getSleepTrackingState(peripheralMap.getDeviceID(peripheral));
    }

    public void setFileOffloadWhitelist(Peripheral peripheral, String[] fileNames) {
        PeripheralManagerWrapper.setFileOffloadWhitelist(peripheralMap.getDeviceID(peripheral), fileNames, fileNames.length);
    }

    public int deleteFile(Peripheral peripheral, BriratecFile file) {
        return PeripheralManagerWrapper.deleteBriratecFile(peripheralMap.getDeviceID(peripheral), file);
    }

    public int flushMessageLog(Peripheral peripheral) {
        return PeripheralManagerWrapper.flushMessageLog(peripheralMap.getDeviceID(peripheral));
    }

    /**
     * Erases what the device holds.
     */
    public int format(Peripheral peripheral) {
        return PeripheralManagerWrapper.deleteAll(peripheralMap.getDeviceID(peripheral));
    }

    public int getBattery(Peripheral peripheral) {
        return PeripheralManagerWrapper.getBattery(peripheralMap.getDeviceID(peripheral));
    }

    public void crash() {
        PeripheralManagerWrapper.crash();
    }

    public String getFirmwareVersion(Peripheral peripheral) {
        return PeripheralManagerWrapper.getFirmwareVersion(peripheralMap.getDeviceID(peripheral));
    }

    public String getFontVersion(Peripheral peripheral) {
        return PeripheralManagerWrapper.getFontVersion(peripheralMap.getDeviceID(peripheral));
    }

    public String getCypressVersion(Peripheral peripheral) {
        return PeripheralManagerWrapper.getCypressVersion(peripheralMap.getDeviceID(peripheral));
    }

    /**
     * Null when the peripheral is not tracked or the core reports no known vendor.
     */
    public BriratecVendor getVendorID(Peripheral peripheral) {
        if (peripheral == null || !peripheralMap.isTracked(peripheral)) {
            return null;
        }
        int vendor = PeripheralManagerWrapper.getVendorID(peripheralMap.getDeviceID(peripheral));
        return vendor >= 0 && vendor < BriratecVendor.values().length ? BriratecVendor.values()[vendor] : null;
    }

    public BriratecManufacturer getManufacturerID(Peripheral peripheral) {
        if (peripheral == null || !peripheralMap.isTracked(peripheral)) {
            return null;
        }
        int manufacturer = PeripheralManagerWrapper.getManufacturerID(peripheralMap.getDeviceID(peripheral));
        return manufacturer >= 0 && manufacturer < BriratecManufacturer.values().length
                ? BriratecManufacturer.values()[manufacturer] : null;
    }

    public BriratecOperationStatus getOperationStatus(Peripheral peripheral) {
        if (peripheral == null || !peripheralMap.isTracked(peripheral)) {
            return null;
        }
        return PeripheralManagerWrapper.getOperationStatus(peripheralMap.getDeviceID(peripheral));
    }

    /**
     * Shows a notification on the device from start until end; text is its short form, name its
     * full form.
     */
    public void addNotification(Peripheral peripheral, int id, NotificationType type, String text, String name,
                                BriratecDateTime start, BriratecDateTime end) {
        PeripheralManagerWrapper.addNotification(peripheralMap.getDeviceID(peripheral), id, type.code, text, name, start, end);
    }

    /**
     * Asks a question on the device, offering the answers given; the core takes the question as
     * the title and the answers, joined by "|", as the message.
     */
    public void addSurvey(Peripheral peripheral, int id, String text, String[] answers,
                          BriratecDateTime start, BriratecDateTime end) {
        PeripheralManagerWrapper.addSurvey(peripheralMap.getDeviceID(peripheral), id, text, TextUtils.join("|", answers),
                start, end);
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /*
     * Events of the native core
     */

    @Override
    public void deviceStateUpdated(int deviceID, PeripheralState peripheralState) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral == null) {
            return;
        }
        peripheral.updateState(peripheralState);
        peripheral.setConnected(peripheralState != PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_CONNECTED);
        if (peripheralState == PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_AUTHED && peripheral.getShouldPair()) {
            // registration is tried once: a refused answer leaves the device unregistered
            peripheral.setShouldPair(false);
            PeripheralManagerWrapper.beginRegistration(deviceID, peripheral.getStartingActivityData());
        }
        if (listener != null) {
            listener.stateChanged(peripheral, peripheralState);
        }
    }

    @Override
    public void authDeviceWithServer(int deviceID, String authString) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.authDeviceWithServer(peripheral, authString);
        }
    }

    @Override
    public void updateDeviceInfo(int deviceID, DeviceInfo deviceInfo) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null) {
            peripheral.setDeviceInfo(deviceInfo);
            if (listener != null) {
                listener.deviceInfoUpdated(peripheral, deviceInfo);
            }
        }
    }

    @Override
    public void infoAvailable(int deviceID) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null) {
            peripheral.setCpVersion(PeripheralManagerWrapper.getDeviceCPVersion(deviceID));
        }
    }

    @Override
    public void activityUpdated(int deviceID, BriratecActivityData activity) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.activityUpdated(peripheral, activity);
        }
    }

    @Override
    public void updateCumulativeData(int deviceID, BriratecCumulativeActivityData[] data) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.cumulativeDataReceived(peripheral, data);
        }
    }

    @Override
    public void OTAUpdateProgress(int deviceID, double progress) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null) {
            peripheral.lastUpdateProgress = System.currentTimeMillis();
            if (listener != null) {
                listener.updateProgress(peripheral, progress);
            }
        }
    }

    @Override
    public void OTAUpdateCompleted(int deviceID) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null) {
            peripheral.updating = false;
            if (listener != null) {
                listener.updateCompleted(peripheral);
            }
        }
    }

    @Override
    public void updateFailed(int deviceID, int error) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null) {
            peripheral.updating = false;
            if (listener != null) {
                listener.updateFailed(peripheral, error);
            }
        }
    }

    @Override
    public void operationStatusChanged(int deviceID, BriratecOperationStatus status) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.operationStatusChanged(peripheral, status);
        }
    }

    @Override
    public void deviceSleepModeChanged(int deviceID, int newState) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.sleepModeChanged(peripheral, newState);
        }
    }

    @Override
    public void notificationStateChanged(int deviceID, int notificationID, int newState) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.notificationStateChanged(peripheral, notificationID, newState);
        }
    }

    @Override
    public void receivedMusicCommand(int deviceID, int command) {
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.musicCommandReceived(peripheral, command);
        }
    }

    @Override
    public boolean isMusicPlaying() {
        return listener != null && listener.isMusicPlaying();
    }

    @Override
    public String getApplicationID() {
        return context.getPackageName();
    }

    @Override
    public void sdkError(int error, String description) {
        Log.e(TAG, "SDK error " + error + ": " + description);
    }

    @Override
    public void surveyStateChanged(int deviceID, int surveyID, int newState) {
        Log.i(TAG, "Device " + deviceID + " survey " + surveyID + " state " + newState);
    }

    @Override
    public void writeLogs(int deviceID, String logs, boolean ending) {
        Log.i(TAG, "Device " + deviceID + " log: " + logs);
    }

    @Override
    public void busyStatusChanged(int deviceID, int controlPlaneStatus, int dataPlaneStatus, long idleSeconds) {
        Log.v(TAG, "Device " + deviceID + " busy " + controlPlaneStatus + "/" + dataPlaneStatus);
    }

    @Override
    public void userFileStatusUpdated(int deviceID, boolean success, String filename) {
        Log.i(TAG, "Device " + deviceID + " user file " + filename + (success ? " stored" : " failed"));
    }

    @Override
    public void didRetrieveBriratecFile(int deviceID, BriratecFile[] attempts) {
        Log.i(TAG, "Device " + deviceID + " sent " + attempts.length + " files");
        Peripheral peripheral = peripheralMap.getPeripheral(deviceID);
        if (peripheral != null && listener != null) {
            listener.filesRetrieved(peripheral, attempts);
        }
    }

    @Override
    public void didFinishDeletingFile(int deviceID, String filename, boolean success) {
        Log.i(TAG, "Device " + deviceID + " deleted " + filename + ": " + success);
    }

    // the native core's file tests are not run by this app

    @Override
    public void testUpdateProgress(int deviceID, int curFile, int numFilesTotal, int curTest, int numTestTotal, int fileSize) {
    }

    @Override
    public void testUpdateStatus(int deviceID, String status) {
    }

    @Override
    public void testUpdatePass(int deviceID, int numPass) {
    }

    @Override
    public void testUpdateFail(int deviceID, int numFail) {
    }

    @Override
    public void testEnded(int deviceID) {
    }

    @Override
    public void testUpdateElapsed(int deviceID, double elapsedSeconds) {
    }

    @Override
    public void testUpdateDuration(int deviceID, double durationSeconds) {
    }
}
