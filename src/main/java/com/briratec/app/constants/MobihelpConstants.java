/*
 * Enum pairing each entry with a display label; getValue returns that label, which differs from
 * the entry's name(), as USER_ID against "User ID".
 */
package com.briratec.app.constants;

public enum MobihelpConstants {

    USER_ID("User ID"),
    DEVICE_PAIRED("Device Paired"),
    DEVICE_TYPE("Device Type"),
    DEVICE_ID("Device ID"),
    BATTERY_LEVEL("Device Battery Level"),
    FIRMWARE_VERSION("Device Firmware Version"),
    SYSTEM_VERSION("System Version"),
    PHONE_MODEL("Phone Model");

    private String value;

    MobihelpConstants(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
