/*
 * Defines the key names for saved app state, plus two int marker values for the battery reminder.
 * FACEBOOK_ID and BIRTHDAY are taken from ServerConstants, so they always carry the same text as
 * those server keys. The rest are literals of their own, so some match a server key only by text
 * (EMAIL), while others differ (ETAG is "etag", where the server constant is "ETag").
 */
package com.briratec.app.constants;

public class SharedPrefsConstants {

    public static final String USER = "user";
    /**
     * Because it aliases a compile-time constant, this is itself a constant and is copied into
     * readers at build time.
     */
    public static final String FACEBOOK_ID = ServerConstants.FACEBOOK_ID;
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";

    public static final String DEVICE_INFO = "device_info";

    public static final String NEW_APP_INSTALLED = "new_app_installed";
    public static final String LAST_APP_VERSION = "last_app_version";
    public static final String LAST_FIRMWARE_VERSION = "last_firmware_version";
    public static final String LAST_SYNC = "last_sync";
    public static final String LAST_DEVICE_INFO_UPDATE = "last_device_info_update";
    /**
     * The key text is "heart_rated_last_updated", so code that reads or writes this value must go
     * through the constant rather than retype the key.
     */
    public static final String HEART_RATE_LAST_UPDATED = "heart_rated_last_updated";

    public static final String GENDER = "gender";
    public static final String BIRTHDAY = ServerConstants.BIRTHDAY;
    public static final String FEATURES = "features";

    public static final String ROOT_URL_MAP = "root_url_map";
    /**
     * Lower-case "etag", which does not equal ServerConstants.ETAG.
     */
    public static final String ETAG = "etag";

    /**
     * Both values equal the ServerConstants MSG_ keys of the same meaning by text only, so they
     * can drift apart if either side is edited.
     */
    public static final String MANUFACTURER_ID = "manufacturer_id";
    public static final String VENDOR_ID = "vendor_id";

    public static final String WEATHER_START_STEP_COUNT = "weather_start_step_count";
    public static final String WEATHER_ALERT_TEXT = "weather_alert_text";
    public static final String WEATHER_ALERT_SENT  = "weather_alert_sent";
    public static final String WEATHER_ALERTS_ON = "weather_alerts_on";
    public static final String CHECK_WEATHER_STEPS = "check_weather_steps";
    public static final String WEATHER_ALERT_ADD_NOTIFICATION_ON_WAKE = "weather_alert_add_notification_on_wake";
    public static final String WEATHER_ALERT_ADD_NOTIFICATION_ON_CONNECT = "weather_alert_add_notification_on_connect";


    public static final String MEDIAN_HEART_RATE = "median_heart_rate";


    /**
     * These two are the only int members and are values rather than key names; -1 and 0 differ so
     * the two states can be told apart from each other.
     */
    public static final int BATTERY_LEVEL_REMINDER_SEEN = -1;
    public static final int BATTERY_LEVEL_REMINDER_UNSET = 0;
    public static final String BATTERY_LEVEL_REMINDER_TIME = "battery_level_reminder_time";
    public static final String HAS_SEEN_TUTORIAL = "has_seen_tutorial";

    public static final String LINKED = "linked";
    public static final String LINKED_APP_SETTINGS = "linked_app_settings";
    public static final String LINKED_APP_TAG = "linked_app_tag";

    public static final String TILES_CONFIGURATION = "tiles_configuration";
    public static final String LAST_FETCHED_MESSAGES = "last_fetched_messages";

    public static final String PERIPHERAL_ACTIVITY_TOTALS = "peripheral_activity_totals";
    public static final String SLEEP_TYPE_MINUTES = "sleep_type_minutes";
    public static final String SLEEP_START = "sleep_start";
    public static final String SLEEP_MINUTES = "sleep_minutes";

    /**
     * Written in PascalCase, unlike the snake_case keys around it.
     */
    public static final String DAILY_COUNT_KEY  = "DailyCountKey";

    public static final String FORCE_UPDATE  = "force_update";
    public static final String DONT_SHOW_UPDATE = "dont_show_update";

    public static final String NEEDS_SYNC = "needs_sync";

    public static final String AVAILABLE = "available";

    public static final String LOG_FILENAME_COUNT = "log_file_name_count";

    public static final String TEXT_MESSAGES_ON = "text_messages_on";
    public static final String INCOMING_CALLS_ON = "incoming_calls_on";
    public static final String MEETINGS_ON = "meetings_on";
}
