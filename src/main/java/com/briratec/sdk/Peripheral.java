/*
 * Holds the SDK's record of one Bluetooth LE device. It keeps the name, address and signal
 * strength from a scan, plus connection flags, the GATT handle, a map from SDK characteristic
 * types to GATT characteristics, the DeviceInfo read from the device and activity-goal data.
 * Connection code in the same package drives the lifecycle through package-private setters, while
 * apps mostly see getters. compareTo puts connected devices first and then sorts by stronger
 * signal, and refreshDeviceServicesCache asks Android to drop a GATT's cached services.
 */
package com.briratec.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.sdk.datatypes.PeripheralState;

import java.lang.reflect.Method;
import java.util.Map;

public class Peripheral implements Comparable<Peripheral> {
    private static final String TAG = "Peripheral";
    private final String name;
    private final String address;
    private int rssi;
    /**
     * Starts as not connected; updateState replaces it without checking the transition.
     */
    private PeripheralState currentState = PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_CONNECTED;
    private BluetoothGatt gatt;
    private DeviceInfo deviceInfo;
    /**
     * Stays -1 until setCpVersion is called.
     */
    private int cpVersion = -1;
    private BriratecGattAttributes.BriratecGattService briratecGattService
            = BriratecGattAttributes.BriratecGattService.MULTIPLE_CHARACTERISTIC;
    private boolean isConnected = false;
    private boolean isBluetoothConnected = false;
    private boolean connectionStarted = false;
    /**
     * Stays -1 until setConnectionStartedTime stores a time.
     */
    private long connectionStartedTime = -1L;
    private boolean shouldPair = false;
    boolean updating = false;
    private boolean manualDisconnect = false;
    BriratecActivityGoal currentGoal;
    BriratecActivityGoal milestones[];
    Long lastUpdateProgress;
    private boolean stopReconnect = false;
    private BriratecActivityData startingActivityData;

    public Peripheral(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    void updateState(PeripheralState newState) {
        currentState = newState;
    }

    public PeripheralState getState() {
        return currentState;
    }

    /**
     * Uses isConnected, not the Bluetooth-level flag. When both peripherals have the same status,
     * the result is other.rssi - this.rssi, so the stronger signal sorts first: this at -40 and
     * other at -70 gives -30, placing this ahead.
     */
    @Override
    public int compareTo(@NonNull Peripheral peripheral) {
        //Connected peripherals come first
        if (this.isConnected != peripheral.isConnected()){
            return this.isConnected ? -1 : 1;
        }

        //else order by signal strength
        return peripheral.rssi - this.rssi;
    }

    /**
     * At 20 or more characters, joins characters 12–13 and 16–17 of the name. With 4 to 19
     * characters, it keeps the first three. Shorter names, and null, are returned unchanged, so a
     * 3-character name "ABC" stays "ABC".
     */
    public String getCode(){
        if(name!=null && name.length()>=20)
            return name.substring(12,14) +name.substring(16,18);
        else return (name!=null && name.length()>=4)?name.substring(0,3):name;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" ").append(getCode()).append(" ");
        // An RSSI of 0 is left out of the text.
        if (rssi != 0) {
            sb.append(rssi).append(" ");
        }
        return sb.toString();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Never created here, so setCharacteristicMap must run before containsCharacteristicMapKey,
     * getCharacteristic or setCharacteristic, or they throw NullPointerException. The map passed
     * in is stored by reference, so the caller sees later puts.
     */
    private Map<BriratecGattAttributes.BriratecGattCharacteristic, BluetoothGattCharacteristic> characteristicMap;

    boolean containsCharacteristicMapKey(BriratecGattAttributes.BriratecGattCharacteristic charType){
        return characteristicMap.containsKey(charType);
    }
    BluetoothGattCharacteristic getCharacteristic(BriratecGattAttributes.BriratecGattCharacteristic charType){
        return characteristicMap.get(charType);
    }

    /**
     * Logs the old and new handle before replacing it. The device address is logged only when both
     * the GATT and its device are non-null. A null argument is accepted and clears the handle.
     */
    void setGatt(BluetoothGatt gatt) {
        Log.d(TAG, toString() + ": Setting gatt from " + this.gatt + " to " + gatt);
        if( null !=  gatt && null != gatt.getDevice() )
        {
            String logMessage = toString() + ": setgatt to"+ gatt.getDevice().getAddress();
            Log.d(TAG, logMessage );
        }
        this.gatt = gatt;
    }

    void setCharacteristic(BriratecGattAttributes.BriratecGattCharacteristic charType, BluetoothGattCharacteristic characteristic){
        characteristicMap.put(charType,characteristic);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isConnected() {
        return isConnected;
    }

    void setConnected(boolean connected) {
        isConnected = connected;
    }

    boolean isBluetoothConnected() {
        return isBluetoothConnected;
    }

    void setBluetoothConnected(boolean isBluetoothConnected) {
        this.isBluetoothConnected = isBluetoothConnected;
    }

    boolean isConnectionStarted() {
        return connectionStarted;
    }
    void setConnectionStarted(boolean inProgress) {
        this.connectionStarted = inProgress;
    }

    long getConnectionStartedTime() {
        return connectionStartedTime;
    }
    void setConnectionStartedTime(long connectionStartedTime) {
        this.connectionStartedTime = connectionStartedTime;
    }

    BriratecActivityData getStartingActivityData() {return startingActivityData;}

    void setStartingActivityData(BriratecActivityData data) {this.startingActivityData = data;}

    int getCpVersion() {
        return cpVersion;
    }

    void setCpVersion( int cpVersion )
    {
        this.cpVersion = cpVersion;
    }

    boolean getManualDisconnect(){
        return manualDisconnect;
    }

    void setManualDisconnect( boolean manualDisconnect )
    {
        this.manualDisconnect = manualDisconnect;
    }
    boolean getStopReconnect(){
        return stopReconnect;
    }


    void setStopReconnect( boolean stopReconnect )
    {
        this.stopReconnect = stopReconnect;
    }

    boolean getShouldPair(){
        return shouldPair;
    }

    void setShouldPair( boolean shouldPair )
    {
        this.shouldPair = shouldPair;
    }

    public boolean isUpdating(){
        return updating;
    }

    void setRSSI( int rssi )
    {
        this.rssi = rssi;
    }

    public void setCharacteristicMap(Map<BriratecGattAttributes.BriratecGattCharacteristic, BluetoothGattCharacteristic> characteristicMap) {
        this.characteristicMap = characteristicMap;
    }

    public BriratecGattAttributes.BriratecGattService getBriratecGattService() {
        return briratecGattService;
    }

    public void setBriratecGattService(BriratecGattAttributes.BriratecGattService briratecGattService) {
        this.briratecGattService = briratecGattService;
    }

    /**
     * Refresh the device services cache of a GATT by reflectively calling its
     * hidden refresh() method.
     *
     * @param gatt
     * 			A GATT instance
     *
     * @return true if refresh is successful
     */
    boolean refreshDeviceServicesCache(BluetoothGatt gatt){
        try
        {
            BluetoothGatt localBluetoothGatt = gatt;
            // When refresh() does not exist, getMethod throws NoSuchMethodException rather than
            // returning null, so that case reaches the catch block and yields false. A null gatt
            // also throws here and is caught.
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                // The result is cast to Boolean and unboxed; a null or non-Boolean result throws
                // and is handled like any other failure.
                return (Boolean) localMethod.invoke(localBluetoothGatt);
            }
        }
        catch (Exception localException)
        {
            // Each failure is logged locally and reported to Crashlytics before the method falls
            // through to return false.
            Log.e(TAG, "An exception occured while refreshing device", localException);
            Crashlytics.getInstance().core.logException(localException);
        }
        return false;
    }
}
