package com.briratec.app.sdktojson;

/**
 * Wire key names for the upload JSON. Changing a value changes the payload the server receives,
 * not just the Java name.
 */
public class JsonKeys {
    public static final String MIN = "min";
    public static final String DATA = "data";
    public static final String APP_VERSION = "appVersion";
    public static final String BATTERY_LEVEL = "batteryLevel";
    public static final String DEVICE_ID = "deviceId";
    public static final String DIS = "dis";
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    public static final String APP_TYPE = "appType";
    public static final String INDEX = "idx";
    public static final String MIN_DATA = "min_data";
    public static final String SEC = "sec";
    public static final String STEP = "step";
    public static final String CAL = "cal";
    public static final String RUN = "run";
    public static final String WALK = "walk";
    public static final String STRS = "strs";
    public static final String ACTIVITY = "activity";
    public static final String BLE_ENABLED = "bleEnabled";
    public static final String USERS = "users";
    public static final String USER = "user";
    public static final String TIMESTAMP = "timestamp";
    public static final String OFFLOAD_DEVICE_TYPE = "offloadDeviceType";
    /**
     * Differs from USER_ID only in the case of its last letter. JSON keys are case-sensitive, so
     * the two are not interchangeable.
     */
    public static final String USER_ID_LOWER = "userId";
    public static final String USER_ID = "userID";
    public static final String OFFLOAD_APP_VERSION = "offloadAppVersion";
    public static final String OFFLOAD_APP_TYPE = "offloadAppType";
    public static final String OFFLOAD_APP_MODE = "offloadAppMode";
    public static final String OFFLOAD_DEVICE_USER_ID = "offloadDeviceUserId";
    public static final String OFFLOAD_DEVICE_ID = "offloadDeviceId";
}
