/*
 * Holds string constants for class names, field keys and flag names, plus the LogOperation enum
 * that gives each log kind a readable description. Capitalized values such as "AppSettings" sit
 * apart from the camelCase or snake_case field keys, and each value is compared as exact,
 * case-sensitive text. Being compile-time constants, the values are inlined into reading classes,
 * so a change needs those classes recompiled.
 */
package com.briratec.app.constants;

public class ParseConstants {

    /**
     * The four flag names share the "Enabled" suffix and differ only in their prefix, while
     * ENABLED below is the plain lowercase "enabled".
     */
    public static final String BAND_ENABLED = "BandEnabled";
    public static final String DEVICE_ENABLED = "DeviceEnabled";
    public static final String PLAY_ENABLED = "PlayEnabled";
    public static final String TOUCH_ENABLED = "TouchEnabled";

    public static final String USER_PHOTO = "UserPhoto";
    public static final String APP_SETTINGS = "AppSettings";
    public static final String CHALLENGE_TEMPLATE = "ChallengeTemplate";
    public static final String MILESTONE_TEMPLATE = "MilestoneTemplate";
    public static final String SLEEP_DATA = "SleepData";
    public static final String MINUTE_ERROR_FILES = "MinuteErrorFiles";
    public static final String USER_CONFIGURATION = "UserConfiguration";

    public static final String OBSOLETE_VERSION = "ObsoleteVersion";
    public static final String TYPE = "type";
    public static final String CUSTOM = "custom";
    public static final String LOG = "log";
    /**
     * "userId" here, whereas SBWConstants.USER_ID is "userID"; the case differs, so the two never
     * match as keys.
     */
    public static final String USER_ID = "userId";
    public static final String MINUTES = "minutes";
    public static final String OPERATION = "Operation";
    public static final String HEARTBEAT_POST_PROBABILITY = "heartbeatPostProbability";
    public static final String MODEL = "model";
    public static final String VERSION = "version";
    public static final String ENABLED = "enabled";
    public static final String MSG_FILE = "messageFile";
    public static final String ERROR_FILE = "errorFile";
    public static final String NEW_VERSION = "newVersion";
    public static final String MSG_APP = "app";
    public static final String MSG_MCU = "MCU";
    public static final String LIST_OF_TILES = "listOfTiles";
    public static final String MSG_SERIAL = "serial";
    public static final String TYPE_MINUTES = "typeMinutes";
    public static final String TOTAL_MINUTES = "totalMinutes";
    public static final String SNID = "SNID";
    public static final String IMAGE_FILE = "imageFile";
    public static final String SNID_LOOKUP = "SNIDLookup";
    public static final String MSG_EXPECTED_CRC = "expectedCRC";
    public static final String MSG_CRC = "downloadedCRC";
    public static final String GRAVITY_SCALING = "gravityScaling";
    public static final String START_TIME = "startTime";
    public static final String ACTIVITY_TOTALS = "activityTotals";
    public static final String ACTIVITY_SECONDS = "activitySeconds";
    public static final String WALKING = "walking";
    public static final String RUNNING = "running";
    public static final String BRIRATEC_SERIAL_NUM = "briratecSerialNum";
    /**
     * MSG_APP_VERSION and APP_BUNDLE_ID carry the same texts as BundleConstants.APP_VERSION and
     * APP_BUNDLE_ID, so either class's constant names the same key.
     */
    public static final String MSG_APP_VERSION = "appVersion";
    public static final String APP_BUNDLE_ID = "appBundleId";
    public static final String DATE = "date";
    public static final String CALORIES = "calories";
    public static final String DISTANCE = "distance";
    public static final String STAIRS = "stairs";
    /**
     * The six tile goal keys are snake_case with a shared tile_goal_ prefix, unlike the camelCase
     * keys above.
     */
    public static final String TILE_GOAL_STEPS = "tile_goal_steps";
    public static final String TILE_GOAL_TIME = "tile_goal_time";
    public static final String TILE_GOAL_CALORIES = "tile_goal_calories";
    public static final String TILE_GOAL_SLEEP = "tile_goal_sleep";
    public static final String TILE_GOAL_STAIRS = "tile_goal_stairs";
    public static final String TILE_GOAL_DISTANCE = "tile_goal_distance";


    /**
     * Each log kind keeps a fixed description read through getDescription; the enum's name(), such
     * as LOG_OTA, differs from its description "Ota Update".
     */
    public enum LogOperation {
        LOG_INTERVAL("Interval"),
        LOG_AUTH("Authorization"),
        LOG_OTA("Ota Update"),
        LOG_UNKNOWN("Unknown");

        final String description;

        LogOperation(String desc) {
            this.description = desc;
        }

        public String getDescription() {
            return description;
        }
    }
}
