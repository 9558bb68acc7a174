/*
 * Callback contract for receiving a device object when it is updated.
 */
package com.briratec.app.android.listeners;

import com.briratec.app.util.PeripheralUtil;

public interface OnDeviceUpdatedListener {
    void onDeviceUpdated(PeripheralUtil.Device device);
}
