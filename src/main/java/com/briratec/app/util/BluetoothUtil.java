package com.briratec.app.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {
    /**
     * True when the device has a Bluetooth adapter and it is switched on.
     */
    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
