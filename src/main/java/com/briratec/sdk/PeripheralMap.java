package com.briratec.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles multiple operations under the hood based on the possible presence of one or more tracked peripherals.
 *
 * A tracked Peripheral is a peripheral known by the Briratec SDK, and represented by a unique device ID.
 */
class PeripheralMap {
    //Constants
    private static final String TAG = "PeripheralMap";

    //Static Attributes
    private static final AtomicInteger nextDeviceId = new AtomicInteger();

    //Attributes
    /**
     * deviceIds map to Peripheral instances
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer,Peripheral> peripheralMap = new HashMap<>();
    /**
     * String names map to deviceIds
     */
    private final Map<String,Integer> nameMap = new HashMap<>();
    /**
     * Peripherals map to their state and other data as used by PeripheralManager
     */
    private final Map<Peripheral, PeripheralDataObject> metadataMap = new HashMap<>();
    /**
     * Peripherals map to their outgoing packets
     */
    private final Map<Peripheral, Queue<byte[]>> packetQueueMap = new HashMap<>();

    /**
     * Creates a new Briratec peripheral for the given Peripheral. Will not add a new peripheral if one already exists
     * for the given arguments.
     * @param p New Peripheral to add
     * @return True if created successfully, or if it already existed
     */
    boolean createPeripheral(Peripheral p){
        // The name is the lookup key for tracking, so two Peripheral objects with the same name
        // count as one peripheral; a second create returns true without registering anything.
        if(p != null) Log.d(TAG,"PMAP creating peripheral with name " + p.getName() + " code " + p.getCode());
        if(p != null){
            if(getPeripheral(p.getName()) == null){
                // An id is consumed even if the wrapper then refuses it, so ids can have gaps; ids
                // are never reused because the counter is static and only grows.
                int newId = getNewDeviceId();
                // The local maps are filled only after the wrapper accepts the id, so a failed
                // create leaves no partial entry behind.
                if(PeripheralManagerWrapper.createPeripheral(newId)){
                    addPeripheral(newId, p);
                    return true;
                }
            }else{
                Log.d(TAG,"Attempted to create peripheral "+ p.getCode()+" when already tracked.");
                return true;
            }
        }else{
            Log.w(TAG, "createPeripheral() called with null peripheral");
        }
        return false;
    }

    /**
     * Remove a peripheral from any tracking and data listening by the PeripheralManager
     * @param p : non-null Peripheral instance
     * @return Always false
     */
    boolean removePeripheral(Peripheral p){
        if(p != null) Log.d(TAG, "PMAP removing periheral name " + p.getName() + " code " + p.getCode());
        if(p != null) {
            // Untracked peripherals are ignored silently; the return value is false in every case
            // and carries no result.
            if (isTracked(p)) {
                // The id is read before deletePeripheral, because deletion removes the name entry
                // that getDeviceID depends on.
                PeripheralManagerWrapper.removePeripheral(getDeviceID(p));
                deletePeripheral(getDeviceID(p));
            }
        }else Log.w(TAG, "removePeripheral() called with null peripheral");
        return false;
    }

    /**
     * Get a new (otherwise unused) deviceId
     * @return Next deviceId
     */
    private static Integer getNewDeviceId(){
        Log.v(TAG,"PMAP nextDeviceId is " + nextDeviceId.get());
        return nextDeviceId.getAndIncrement();
    }

    /**
     * Associate a new Peripheral instance with its deviceId and name in the SDKs mapping of peripherals
     * @param deviceID SDK deviceId
     * @param p non-null Peripheral instance
     */
    private void addPeripheral(int deviceID, Peripheral p){
        // All four maps are filled together here and emptied together in deletePeripheral; every
        // other method assumes that a name in nameMap means entries exist in the other three maps.
        Log.v(TAG,"PMAP adding peripheral " + p.getName() + " code " + p.getCode() + " on deviceID " + deviceID);
        peripheralMap.put(deviceID,p);
        nameMap.put(p.getName(), deviceID);
        metadataMap.put(p, new PeripheralDataObject());
        // A concurrent queue lets packets be added and polled from different threads, but the
        // HashMaps around it are not synchronized.
        packetQueueMap.put(p, new ConcurrentLinkedQueue<byte[]>());
    }

    /**
     * Delete all data tracking for a peripheral
     * @param deviceID deviceId of a tracked Peripheral
     */
    void deletePeripheral(int deviceID) {
        Log.v(TAG,"PMAP deleting peripheral with deviceID " + deviceID);
        // The id must be tracked: an unknown id gives a null peripheral and the next line throws a
        // NullPointerException.
        Peripheral p = getPeripheral(deviceID);
        String name = p.getName();
        peripheralMap.remove(deviceID);
        nameMap.remove(name);
        metadataMap.remove(p);
        packetQueueMap.remove(p);
    }

    /**
     * @param name non-null name of Peripheral to check for
     * @return Tracked peripheral matching name, null if not tracked
     */
    Peripheral getPeripheral(String name){
        // An unknown name gives a null id, and HashMap.get(null) returns null, so the result is
        // null rather than an exception.
        return peripheralMap.get(nameMap.get(name));
    }

    /**
     * @param deviceID SDK deviceId
     * @return Tracked peripheral matching deviceID, null if not tracked
     */
    Peripheral getPeripheral(int deviceID) {
        return peripheralMap.get(deviceID);
    }

    /**
     * @param gatt non-null GATT managing the desired peripheral
     * @return Tracked peripheral whose GATT (Peripheral.getGatt) matches gatt, null if no match
     */
    Peripheral getPeripheral(BluetoothGatt gatt){
        Peripheral peripheral;
        Iterator<Peripheral> it = peripheralMap.values().iterator();
        while(it.hasNext()){
            peripheral = it.next();
            // This is a linear scan over all tracked peripherals; peripherals without a GATT never
            // match.
            if(peripheral.getGatt() != null && peripheral.getGatt().equals(gatt)) return peripheral;
        }
        return null;
    }

    /**
     * @param p Tracked Peripheral
     * @return the deviceId for the given tracked Peripheral
     */
    int getDeviceID(Peripheral p){ return nameMap.get(p.getName()); }

    /**
     * Returns -1 when no tracked peripheral holds this GATT; real ids start at 0.
     */
    int getDeviceID(BluetoothGatt gatt){
        for(Peripheral peripheral : peripheralMap.values()){
            if(peripheral.getGatt() != null && peripheral.getGatt().equals(gatt))
                return getDeviceID(peripheral);
        }
        // Unmatched GATT sentinel; callers must check for -1 before using it as an id.
        return -1;
    }

    /**
     * @param p non-null Peripheral instance to check for
     * @return True if peripheral is tracked, false otherwise
     */
    boolean isTracked(Peripheral p){
        if(p != null) return getPeripheral(p.getName()) != null;
        else throw new NullPointerException("Queried null Peripheral");
    }

    /**
     *
     * @param name non-null name string to test
     * @return True if there is a tracked peripheral with that name, false otherwise
     */
    boolean isTracked(String name){
        return getPeripheral(name) != null;
    }

    /**
     * Set gatt to null in all peripherals
     * @param myPeripheral Current peripheral (will not have gatt set to null)
     */
    void nullAllGatts(Peripheral myPeripheral){
        for(Peripheral p : peripheralMap.values()){
            if(p.getGatt() != null){
                // Any peripheral that shares the current GATT keeps it; only other connections are
                // cleared.
                if(myPeripheral.getGatt() != null && myPeripheral.getGatt().equals(p.getGatt())){
                    Log.d(TAG, " bluetooth tried to null current gatt connection");
                }else {
                    p.setGatt(null);
                }
            }
        }
    }

    /**
     * Set gatt to null in all peripherals
     */
    void nullAllGatts(){
        for(Peripheral p : peripheralMap.values()){
            if(p.getGatt() != null){
                    p.setGatt(null);
            }
        }
    }

    /**
     * Add a packet to be sent
     * @param p non-null, tracked Peripheral
     * @param packet packet to queue
     */
    void addPacket(Peripheral p, byte[] packet){
        // Fails fast for an untracked peripheral, where the queue lookup would otherwise give
        // null.
        if(!isTracked(p)) throw new IllegalArgumentException("Peripheral is not tracked");
        packetQueueMap.get(p).add(packet);
        Log.d(TAG,p + " Adding packet, size now " + packetQueueMap.get(p).size());
    }

    /**
     * Get and remove the next packet in queue
     *
     * @throws IllegalArgumentException if peripheral is not tracked
     * @return Next packet buffer, or null if the queue is empty
     */
    byte[] getNextPacket(Peripheral p){
        if(!isTracked(p)) throw new IllegalArgumentException("Peripheral is not tracked");
        Queue<byte[]> q = packetQueueMap.get(p);
        // poll returns null on an empty queue instead of throwing.
        byte[] buff = q.poll();
        Log.i(TAG,p + " Continuing: New Outgoing Packet Queue Size " + q.size());

        return buff;
    }

    /**
     * Clear the packet queue for a peripheral
     * @param p non-null, tracked Peripheral
     */
    void clearPendingPackets(Peripheral p){
        if(!isTracked(p)) throw new IllegalArgumentException("Peripheral is not tracked");
        packetQueueMap.get(p).clear();
    }

    /**
     *
     * @param p non-null, tracked peripheral
     * @return True if there are packets to send out, false otherwise
     */
    boolean arePacketsPending(Peripheral p){
        if(!isTracked(p)) throw new IllegalArgumentException("Peripheral is not tracked");
        Log.d(TAG, p + " arePacketsPending returning " + !packetQueueMap.get(p).isEmpty());
        return !packetQueueMap.get(p).isEmpty();
    };

    /**
     * Check the sending data state for a given peripheral
     * @param p non-null, tracked Peripheral
     * @return True if sending packets, false otherwise
     */
    boolean isSendingPackets(Peripheral p){
        // getDataObject throws IllegalArgumentException for an untracked peripheral, so this
        // getter never returns a default.
        Log.d(TAG,p + " isSendingPackets is " + getDataObject(p).isSendingPackets);
        return getDataObject(p).isSendingPackets;
    }
    void setSendingPackets(Peripheral p, boolean state){
        getDataObject(p).isSendingPackets = state;
        if(state)
            Log.i(TAG,p + " Starting: Outgoing Packet Queue Size " + packetQueueMap.get(p).size());
        else Log.i(TAG,p + " Ending: Outgoing Packet Queue Size " + packetQueueMap.get(p).size());
    }

    /**
     * Get the task to be executed, if any, for a peripheral
     * @param p non-null, tracked Peripheral
     * @return Scheduled reconnect task, or null if none
     */
    PeripheralManager.ScheduledReconnect getScheduledReconnect(Peripheral p){
        if(p != null) {
            // Unlike the setter, this getter tolerates null and untracked peripherals and returns
            // null for them.
            if (metadataMap.get(p) != null) {
                if (metadataMap.get(p).scheduledReconnect != null) {
                    return metadataMap.get(p).scheduledReconnect;
                }
            }
        }
        return null;
    }
    void setScheduledReconnect(Peripheral p, PeripheralManager.ScheduledReconnect scheduledReconnect){
        // No tracking check here, so an untracked peripheral causes a NullPointerException.
        metadataMap.get(p).scheduledReconnect = scheduledReconnect;
    };

    /**
     * Get the task to be executed, if any, for a peripheral. Avoid stacking connectionTimeouts.
     * @param p non-null, tracked Peripheral
     * @return Soft connection timeout task, or null if none
     */
    PeripheralManager.ConnectionTimeoutSoft getConnectionTimeoutSoft(Peripheral p){
        if(p != null) {
            if (metadataMap.get(p) != null) {
                if (metadataMap.get(p).connectionTimeoutSoft != null) {
                    return metadataMap.get(p).connectionTimeoutSoft;
                }
            }
        }
        return null;
    }
    void setConnectionTimeoutSoft(Peripheral p, PeripheralManager.ConnectionTimeoutSoft connectionTimeoutSoft){
        metadataMap.get(p).connectionTimeoutSoft = connectionTimeoutSoft;
    };

    /**
     * Set the identifier of the last notified characteristic
     * @param p non-null, tracked Peripheral
     * @param i characteristic identifier
     */
    void setLastNotifiedCharacteristic(Peripheral p, int i) {
        getDataObject(p).setLastNotifiedCharacteristic(i);
    }
    int getLastNotifiedCharacteristic(Peripheral p) {
        return getDataObject(p).getLastNotifiedCharacteristic();
    }

    byte[] getToSDKPacketWithUUID(Peripheral p){
        return getDataObject(p).getToSDKPacketWithUUID();
    }

    /**
     * Get the object managing a peripheral's metadata as used by PeripheralManager
     * @param p non-null, tracked Peripheral
     * @return Metadata object of the peripheral
     */
    private PeripheralDataObject getDataObject(Peripheral p){
        // Tracking is checked by name, but metadataMap is keyed by the Peripheral object, so a
        // different instance with the same name may return null.
        if(isTracked(p)) return metadataMap.get(p);
        else throw new IllegalArgumentException("Peripheral is untracked");
    }

    //Inner Classes
    private class PeripheralDataObject{
        //Attributes
        private PeripheralManager.ConnectionTimeoutSoft connectionTimeoutSoft;
        private boolean isSendingPackets;
        private PeripheralManager.ScheduledReconnect scheduledReconnect;
        private int lastNotifiedCharacteristic = 0;

        /**
         * Starts as a zero-filled 22-byte buffer; the getter hands out this same array, so callers
         * share it.
         */
        private byte[] toSDKPacketWithUUID = new byte[22];

        //Getters/Setters, others
        void setLastNotifiedCharacteristic(int i){
            lastNotifiedCharacteristic = i;
        }
        int getLastNotifiedCharacteristic(){
            return lastNotifiedCharacteristic;
        }
        byte[] getToSDKPacketWithUUID(){
            return toSDKPacketWithUUID;
        }
        void setToSDKPacketWithUUID(byte[] arr){
            toSDKPacketWithUUID = arr;
        }
    }
}
