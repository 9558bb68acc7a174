/*
 * Defines the shared string keys this app uses for server data: response envelope fields, user,
 * friend and chat fields, alarm settings, activity and goal totals, device-info and file-upload
 * fields, HTTP header names and request bookkeeping keys. Every field is a public static final
 * String set from a literal, so each is a compile-time constant that the Java compiler copies into
 * every class that reads it, and changing a value means rebuilding those classes too. The only
 * logic, getAccessTokenKey, turns a linked-app tag into the key name an access token is kept
 * under. It uses the imported linked-app enum for its one fixed-key case.
 */
package com.briratec.app.constants;

import com.briratec.app.util.AppLinkUtil;

/**
 * Holds only static members and keeps no per-instance state, so callers read the constants through
 * the class name.
 */
public class ServerConstants {
    /*
     * Data Version number
     */
    public static final String DATA_VERSION_NUMBER = "v1";

    /*
     * Standard Server Response Constants
     */
    public static final String STATUS = "status";
    /**
     * Keys are matched as exact, case-sensitive text, so each constant must keep the spelling the
     * other side of the exchange uses.
     */
    public static final String MESSAGE = "message";
    public static final String RESULT = "result";
    public static final String VERSION = "version";
    public static final String VALID = "valid";

    /*
     * User Data Constants
     */
    public static final String USER_ID = "userId";
    /**
     * Holds a different text from USER_ID ("userId"), so the two keys are not interchangeable when
     * reading or writing a field.
     */
    public static final String BRIRATEC_USER_ID = "briratecUserId";
    public static final String FACEBOOK_ID = "facebookId";
    public static final String USER_ACCESS_TOKEN = "userAccessToken";
    public static final String LOGIN = "login";
    public static final String EXPIRES = "expires";
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String DEVICES = "devices";
    public static final String PEBBLE = "pebble";
    public static final String NAME = "name";
    public static final String USER = "user";
    public static final String USER_INFO = "userInfo";
    public static final String PEBBLE_ID = "pebbleId";
    public static final String BRANDS = "brands";
    public static final String VENDOR = "vendor";
    public static final String VENDOR_ID = "vendor_id";
    /**
     * Uses a hyphen ("vendor-id"), unlike VENDOR_ID and MSG_VENDOR_ID, which both use an
     * underscore ("vendor_id"), so device-info lookups need this constant specifically.
     */
    public static final String DEVICE_INFO_VENDOR_ID = "vendor-id";
    public static final String VENDOR_SERIAL = "vendor_serial";
    public static final String MANUFACTURER = "manufacturer";
    /**
     * Holds the standard HTTP response header name. A client can echo its value back in the
     * If-None-Match request header (IF_NONE_MATCH below) so the server can answer 304 Not Modified
     * when nothing changed.
     */
    public static final String ETAG = "ETag";
    /**
     * These four version keys are hyphenated, while the CURRENT_*_VERSION keys further down use
     * underscores; the two groups are not interchangeable.
     */
    public static final String CURRENT_APP_VERSIONS = "current-app-versions";
    public static final String LAST_APP_VERSIONS = "last-app-versions";
    public static final String CURRENT_FIRMWARE_VERSIONS = "current-firmware-versions";
    public static final String LAST_FIRMWARE_VERSIONS = "last-firmware-versions";
    /**
     * Snake_case keys like this one sit beside camelCase keys in the same group, so the style of a
     * neighbour is no guide to a key's spelling.
     */
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_SERIAL = "device_serial";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birthday";
    public static final String WEIGHT = "weight";
    public static final String HEIGHT = "height";
    public static final String ENCRYPTED_TOKEN = "encryptedToken";
    public static final String ACTION = "action";
    public static final String LINKED = "linked";
    /**
     * Written in upper case, unlike the camelCase keys around it, and compared as exact text.
     */
    public static final String ALREADY_HAS_ACTIVE_PEBBLE = "ALREADY_HAS_ACTIVE_PEBBLE";
    public static final String DELINK = "delink";
    public static final String RECEIPTS = "receipts";
    public static final String RECEIPT_TOKEN = "receipt_token";
    public static final String RECEIPT_SIGNATURE = "receipt_signature";
    public static final String RECEIPT_BASE_64 = "receipt_base64";
    public static final String ORDER_ID = "order_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String PURCHASED_TIME = "purchased_time";
    public static final String PACKAGE_NAME = "package_name";
    /**
     * Numeric codes kept as Strings: "1500".equals(value) matches only a String, so an Integer
     * 1500 passed to equals would not match.
     */
    public static final String EXPIRED_TOKEN = "1500";
    public static final String INVALID_TOKEN = "1600";
    public static final String PROFILE_PICTURE_URL = "profile_picture_url";
    public static final String FRIENDS = "friends";
    public static final String USERS = "users";
    public static final String PERIPHERAL_ADDRESS = "peripheralAddress";
    /**
     * Like ALREADY_HAS_ACTIVE_PEBBLE, these two are upper-case values, not field keys.
     */
    public static final String FRIEND_STATUS_ALREADY_FRIENDS = "ALREADY_FRIENDS";
    public static final String FRIEND_STATUS_PENDING = "PENDING";
    public static final String REGION = "region";
    public static final String POSTS = "posts";
    public static final String ID = "id";
    public static final String USER_IDS = "userIds";
    public static final String CREATED = "created";
    public static final String IS_DELETED = "isDeleted";
    public static final String TEXT = "text";
    public static final String EMAILS = "emails";
    public static final String MILESTONES = "milestones";
    public static final String TYPE = "type";
    public static final String CREATE = "create";
    public static final String REJECT = "reject";
    public static final String ACCEPT = "accept";
    public static final String CHAT_THREAD = "chat_thread";
    public static final String FROM_BRIRATEC_USER_ID = "fromBriratecUserId";
    public static final String TO_BRIRATEC_USER_ID = "toBriratecUserId";
    public static final String MESSAGE_BOARD = "messageBoard";
    public static final String LEADER_BOARD = "leaderBoard";
    public static final String YOU = "you";
    public static final String MESSAGES = "messages";
    public static final String SENDER = "sender";
    public static final String SENDER_STEPS = "sender_steps";
    public static final String UNREAD = "unread";
    public static final String MESSAGE_ID = "message_id";
    public static final String SEARCH_TERM = "search_term";
    public static final String CHEER = "cheer";

    /*
     * User Info Constants
     */
    public static final String LOCALE = "locale";
    public static final String CURRENCY = "currency";
    public static final String GEMS = "gems";
    public static final String CALORIES = "calories";
    public static final String ENERGY = "energy";
    public static final String DISTANCE = "distance";
    public static final String UNITS = "units";

    /*
    * Vibrating alarm settings api response
    * */
    public static final String DATA = "data";
    public static final String VIBRATING_ALARM_GLOBAL_SETTINGS = "vibrating_alarm_global_settings";
    /**
     * This group and ALARMS and ALARM_VERSION below start with a capital letter, while the other
     * alarm keys are camelCase; the case must be kept exactly for matching.
     */
    public static final String NUMBER_OF_ALARMS  = "NumberOfAlarms";
    public static final String NUM_VIBRATIONS_DURING_TRIGGER = "NumberOfVibrationsDuringTrigger";
    public static final String NUM_SNOOZE_CYCLES = "NumberOfSnoozeCycles";
    public static final String VIBRATION_DURATION_SECONDS = "VibrationDurationInSeconds";

    /*
    * Vibrating alarm api response
    * */
    public static final String ALARMS = "Alarms";
    public static final String ALARM_MESSAGE = "alarmMessage";
    public static final String REPEAT_DAYS_OF_WEEK = "repeatDaysOfWeek";
    public static final String ALARM_HOUR = "alarmHour";
    public static final String ALARM_MINUTE = "alarmMinute";
    public static final String ALARM_VERSION = "AlarmVersion";
    public static final String IS_ALARM_ACTIVE =  "isAlarmActive";
    public static final String NEXT_ALARM_EPOCH =  "nextAlarmEpoch";

    /*
     * Activity Data Constants
     */
    public static final String TOTAL_STEPS = "totalSteps";
    public static final String TOTAL_SPENT = "totalSpent";
    public static final String ENERGY_EARNED = "energyEarned";
    public static final String ENERGY_CREATED = "energyCreated";
    public static final String ENERGY_CONSUMED = "energyConsumed";
    public static final String AVERAGE_STEPS = "averageSteps";
    public static final String AVERAGE_STAIRS = "averageStairs";
    public static final String WEEKLY_MOTIONS = "weeklyMotions";
    public static final String BEST_INDIVIDUAL_WEEKLY_MOTIONS = "bestIndividualWeeklyMotions";
    public static final String BEST_WEEKLY_MOTIONS = "bestWeeklyMotions";
    public static final String BEST_INDIVIDUAL_MOTIONS = "bestIndividualMotions";
    public static final String BEST_MOTIONS = "bestMotions";
    public static final String DAILY_MOTIONS = "dailyMotions";
    public static final String WALK_COUNT = "walkCount";
    public static final String STAIR_COUNT = "stairCount";
    public static final String AVERAGE_ACTIVITY_SECONDS = "averageActivitySeconds";
    public static final String PERSONAL_BEST_STEPS = "personalBestSteps";
    public static final String PERSONAL_BEST_STAIRS = "personalBestStairs";
    public static final String PERSONAL_BEST_ACTIVITY_SECONDS = "personalBestActivitySeconds";
    public static final String TOTAL_MOTIONS = "totalMotions";
    public static final String TOTAL_MINUTES = "totalMinutes";
    public static final String TYPE_MINUTES = "typeMinutes";
    public static final String MINUTE_ACTIVITY_DATA = "minuteActivityData";
    public static final String TIME_COUNTER = "timeCounter";
    public static final String MOTION_STATE = "motionState";
    public static final String STEPS = "steps";
    public static final String SOURCE = "source";
    public static final String STRIDE_LENGTH = "strideLength";
    public static final String TOTAL_ACCUMULATED = "totalAccumulated";
    /**
     * Hyphenated ("last-fetched"), unlike the camelCase activity keys around it.
     */
    public static final String LAST_FETCHED  = "last-fetched";
    public static final String GOALS = "goals";
    public static final String FULL_DAY = "fullDay";
    /**
     * HEART_RATE_DATE and DATE below both hold "date", so either constant reads the same field.
     */
    public static final String HEART_RATE_RANGES = "ranges";
    public static final String HEART_RATE_DATE = "date";
    public static final String SLEEP = "sleep";
    public static final String SOURCES = "sources";
    public static final String START_TIME = "startTime";
    public static final String DATE = "date";
    public static final String LOGS = "logs";
    public static final String USER_STATE = "userState";
    /**
     * Holds "data", the same text as DATA in the alarm-settings group, and MEDIAN_HEART_RATE_VALUE
     * holds "value"; together the pair names an outer and an inner key.
     */
    public static final String MEDIAN_HEART_RATE = "data";
    public static final String MEDIAN_HEART_RATE_VALUE = "value";
    public static final String RUN_COUNT = "runCount";
    public static final String TOTAL_MOTIONS_FOR_AVERAGE = "totalMotionsForAverage";
    public static final String ACCUMULATED = "accumulated";
    public static final String NUM_AVG_DAYS = "numAvgDays";

    //activity data inner goal keys
    public static final String GOAL_STEPS = "steps";
    public static final String GOAL_DISTANCE = "distance";
    public static final String GOAL_CALORIES = "calories";
    public static final String GOAL_STAIRS = "stairs";
    public static final String GOAL_TIME = "time";
    public static final String GOAL_SLEEP = "sleep";

    /*
     * Goal Constants
     */
    public static final String ENABLED_APPS = "enabled_apps";
    public static final String APPS = "apps";
    public static final String TILES_CONFIGURATION = "tiles_configuration";

    /*
     * Weather Alert Constants
     */
    public static final String SERIALS = "serials";
    public static final String TRIGGERS = "triggers";

    /*
     * Server Logging Constants
     */
    public static final String DATA_VERSION = "dataVersion";
    public static final String ACTIVITY_DATA = "activityData";
    public static final String ACTIVITY_SECONDS = "activitySeconds";
    public static final String ACTIVITY_DATE = "activityDate";
    public static final String TIME_COUNT = "time_count";
    /**
     * The stored key text is "synced_to_an", not a spelling of the constant name, so callers must
     * use the constant rather than type the key.
     */
    public static final String SYNCED_TO_GAE = "synced_to_an";
    public static final String SYNCED_TO_SERVER = "synced_to_server";

    /*
     * vendor data
     */
    public static final String MSG_VENDOR_ID = "vendor_id";
    public static final String MSG_MANUFACTURER_ID = "manufacturer_id";
    public static final String MSG_FIRMWARE_VERSION = "firmware_version";
    public static final String MSG_DEVICE_ID = "device_id";
    public static final String MSG_APP_ID = "app_id";
    public static final String MSG_APP_VERSION = "app_version";
    public static final String MSG_USER_ID = "user_id";
    public static final String MSG_FILES = "files";
    //file contents
    public static final String MSG_FILE_FILENAME = "filename";
    public static final String MSG_FILE_FILE_CONTENTS = "file_contents_64";
    public static final String MSG_FILE_TIMESTAMP = "timestamp";
    public static final String MSG_FILE_TIMEZONE = "timezone";
    public static final String MSG_FILE_EXPECTED_CRC = "expected_CRC";
    public static final String MSG_FILE_DOWNLOADED_CRC = "downloaded_CRC";
    public static final String MSG_FILE_TRIAL_NUMBER = "trial_number";

    /**
     * Mixes camelCase with the capitalised "ETagType", which differs from ETAG ("ETag") by its
     * suffix.
     */
    public static final String FILE_TYPE = "fileType";
    public static final String FILENAME = "filename";
    public static final String FILE_VERSION = "fileVersion";
    public static final String ETAG_TYPE = "ETagType";

    /**
     * Several device-info keys contain spaces ("battery level", "file free", "reset count", "space
     * free", "screenOn Count"), and those spaces are part of the key.
     */
    public static final String DEVICE_INFO_API_VER = "api-ver";
    public static final String DEVICE_INFO_BATTERY_LEVEL = "battery level";
    /**
     * The 16B and 20B variants are two distinct keys and are not aliases of each other.
     */
    public static final String DEVICE_INFO_DEV_ID_16B = "dev-id-16B";
    public static final String DEVICE_INFO_DEV_ID_20B = "dev-id-20B";
    public static final String DEVICE_INFO_FILE_FREE = "file free";
    public static final String DEVICE_INFO_FONT_VER = "font-ver";
    public static final String DEVICE_INFO_MCU_HW_INFO = "mcu-hw-info";
    public static final String DEVICE_INFO_MCU_HW_VER = "mcu-hw-ver";
    public static final String DEVICE_INFO_MCU_SW_VER = "mcu-sw-ver";
    public static final String DEVICE_INFO_MFR_ID = "mfr-id";
    public static final String DEVICE_INFO_RADIO_HW_VER = "radio-hw-ver";
    public static final String DEVICE_INFO_RADIO_SW_VER = "radio-sw-ver";
    public static final String DEVICE_INFO_RESET_COUNT = "reset count";
    public static final String DEVICE_INFO_SPACE_FREE = "space free";
    public static final String DEVICE_INFO_TIMESTAMP = "timestamp";
    public static final String DEVICE_INFO_TIMEZONE = "timezone";
    public static final String DEVICE_INFO_SCREEN_ON_COUNT = "screenOn Count";

    public static final String IF_NONE_MATCH = "If-None-Match";
    public static final String STATS = "stats";

    public static final String WEATHER_UNDERGROUND_API_KEY = "YOUR_WEATHER_UNDERGROUND_API_KEY";
    /**
     * A String.format pattern taking one string and then two doubles printed to six decimals; for
     * example, 1.5 and 2.25 end the path as "1.500000,2.250000.json".
     */
    public static final String WEATHER_UNDERGROUND_SERVER_FORMAT = "http://api.wunderground.com/api/%s/forecast/q/%.6f,%.6f.json";

    /**
     * Underscore forms, distinct from the hyphenated CURRENT_APP_VERSIONS and
     * CURRENT_FIRMWARE_VERSIONS keys above.
     */
    public static final String CURRENT_FONTS_VERSION = "current_fonts_version";
    public static final String CURRENT_CYPRESS_VERSION = "current_cypress_version";
    public static final String CURRENT_MCU_VERSION = "current_mcu_version";

    public static final String BUNDLE = "bundle";

    /**
     * Keys for request and response bookkeeping; both REQUEST_BODY and REQUEST_ID are camelCase,
     * while the byte-array and content-type keys are snake_case.
     */
    public static final String REQUEST_BODY = "requestBody";
    public static final String REQUEST_BYTE_ARRAY = "request_byte_array";
    public static final String RESPONSE_BYTE_ARRAY = "response_byte_array";
    public static final String RESPONSE_STRING = "response_string";
    public static final String REQUEST_CONTENT_TYPE = "request_content_type";
    public static final String REQUEST_ID = "requestId";
    public static final String REQUEST_TYPE = "requestType";
    public static final String SERVICE_URL = "serviceUrl";
    /**
     * The key text is the short "txnId", not the constant name.
     */
    public static final String TRANSACTION_ID = "txnId";
    public static final String MINUTES = "minutes";
    public static final String SPENT = "spent";

    /**
     * @param tag the linked app tag(id)
     * @return the access token key corresponding to the linked app tag
     */
    public static String getAccessTokenKey(String tag) {
        // this linked app keeps its token under a fixed key
        if (tag.equals(AppLinkUtil.LinkedApp.WALGREENS.getTag())) {
            // Returned before the generic pattern is built, so this tag never gets a
            // "briratec...AccessToken" key.
            return "briratec_wg_transaction_id";
        }

        // For example, tag "Foo" yields "briratecFooAccessToken". A null tag throws
        // NullPointerException at the equals call above, before this line is reached.
        return "briratec"+tag+"AccessToken";
    }
}
