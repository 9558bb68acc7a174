/*
 * Holds string key names as compile-time constants, grouped loosely by subject: account and app
 * identity, activity and goal data, device connection state, body measures and value-type tags.
 * Java inlines each value into the classes that read it, so changing a value only takes effect
 * where those classes are recompiled.
 */
package com.briratec.app.constants;

public class BundleConstants {
    public static final String MANUFACTURER_ID = "manufacturerId";
    public static final String VENDOR_ID = "vendorId";
    public static final String APP_BUNDLE_ID = "appBundleId";
    public static final String APP_VERSION = "appVersion";
    public static final String ACTIVITY_DATE = "activityDate";
    public static final String ACTIVITY_DATA = "activityData";
    public static final String INSTALLED_APP_LIST = "installedAppList";
    public static final String USER = "user";
    public static final String REQUEST_PARAM = "requestParam";
    public static final String NAME_ID = "nameId";
    public static final String GOAL = "goal";
    public static final String GOALS = "goals";
    public static final String ENERGY = "energy";
    public static final String CHARTS = "charts";
    public static final String FIRST = "first";
    public static final String LAST = "last";
    public static final String PROGRESS = "progress";
    public static final String PROB = "prob";
    public static final String IS_ME = "isMe";

    /**
     * Keys from here up are camelCase, while the connection block below uses snake_case; a reader
     * must match the stored text exactly, so the two styles can't be swapped.
     */
    public static final String BRIRATEC_USER_ID = "briratecUserId";
    public static final String MYLAND = "myland";
    public static final String GEMS = "gems";

    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";

    public static final String CONNECTION_STATUS = "connection_status";
    public static final String PERIPHERAL_ADDRESS = "peripheral_address";
    public static final String PERIPHERAL_NAME = "peripheral_name";
    public static final String HAS_DEVICE_INFO = "has_device_info";
    public static final String LAST_SYNC = "last_sync";
    public static final String BATTERY_LEVEL = "battery_level";
    public static final String CHAT_THREAD = "chat_thread";

    public static final String OP_TYPE_ORDINAL = "ordinal";

    public static final String BOOLEAN = "boolean";
    public static final String CONNECTED = "connected";

    /**
     * These hold the generic texts "lastupdate" and "value", so they would share one entry with
     * any other key of the same text put into the same bundle.
     */
    public static final String HEART_RATE_LAST_UPDATE = "lastupdate";
    public static final String HEART_RATE_VALUE = "value";

    public static final String STRIDE = "stride";
    public static final String WEIGHT = "weight";
    public static final String HEIGHT = "height";

    public static final String STRING = "string";
    public static final String INTEGER = "integer";
    public static final String SERIALIZABLE = "serializable";
    public static final String BYTE_ARRAY = "byteArray";
}
