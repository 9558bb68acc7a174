package com.briratec.app.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briratec.app.model.Message;
import com.briratec.app.util.DateUtil;
import com.briratec.sdk.Peripheral;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.BriratecDateTime;

/**
 * Sends pushed messages to the connected peripheral over Bluetooth.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Must match the extra key ExtendedResultReceiver uses for the message bundle.
     */
    public static final String BUNDLE_EXTRA = "bundle_extra";
    private final PeripheralManager peripheralManager;

    /**
     * Need to know what peripheral we are talking about
     */
    private String peripheralName;

    public NotificationReceiver(PeripheralManager peripheralManager) {
        super();
        this.peripheralManager = peripheralManager;
    }

    /**
     * Sets the peripheral name so we know which peripheral we are referencing
     *
     * @param peripheralName
     */
    public void setPeripheralName(String peripheralName) {
        this.peripheralName = peripheralName;
    }

    /**
     * Broadcast Receiver listens for "BRIRATEC_PUSH_NOTIFICATION" intent and when
     * it hears that intent, it creates notification and sends it to device
     * via low energy Bluetooth
     * @param c - context
     * @param i - intent
     */
    @Override
    public void onReceive(Context c, Intent i) {

        // Receiver has not yet been initialized
        if (peripheralName == null) {
            // Broadcasts that arrive before setPeripheralName are dropped, not queued.
            return;
        }

        Peripheral selectedDevice;
        selectedDevice = peripheralManager.getPeripheralInstance(peripheralName, null);

        // Device not connected, abort
        if (!selectedDevice.isConnected()) {
            // Messages for a disconnected device are dropped.
            return;
        }
        //get intent bundle
        Bundle b = i.getBundleExtra(BUNDLE_EXTRA);
        //get notifications from bundle
        Message[] messages = (Message[]) b.getSerializable("bundle_message_array");

        // Trigger and expiry are UTC millis turned into the device date format.
        for (Message message : messages) {
            BriratecDateTime trigger = DateUtil.getBriratecDateTimeFromUTCmillis(message.getTrigger());
            BriratecDateTime expires = DateUtil.getBriratecDateTimeFromUTCmillis(message.getExpires());
            switch(message.getType()) {
                case NOTIFICATION:
                    // Notifications carry text and a name as the title.
                    peripheralManager.addNotification(selectedDevice, message.getMessageId(), PeripheralManager.NotificationType.BRIRATEC_NOTIFICATION_TYPE_GENERAL, message.getText(), message.getName(), trigger, expires);
                    break;
                case SURVEY:
                    // Surveys always offer the two answers Y and N.
                    peripheralManager.addSurvey(selectedDevice, message.getMessageId(), message.getText(), new String[]{"Y", "N"}, trigger, expires);
                    break;
            }
        }
    }
}
