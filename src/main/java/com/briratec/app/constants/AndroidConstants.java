/*
 * Holds app-wide constants as static final fields, with no methods and no mutable state. Strings
 * name messengers and bundle or JSON keys, and ints tag messages under keys such as WHAT or
 * MESSAGE_TYPE. The rest are defaults, unit and gender codes, file names, email regexes, time
 * intervals and input limits. Sender and receiver only agree when both read the same field.
 * Several codes share a number (WHAT_UPDATE_FILE and WHAT_LOAD_STATS_MSG are both 10), so a number
 * alone cannot tell those messages apart.
 */
package com.briratec.app.constants;

public class AndroidConstants {
	//data
	public static final double DEFAULT_LATITUDE = 37.489164;
	/**
	 * Paired with DEFAULT_LATITUDE above as one fixed fallback position, in decimal degrees with
	 * west longitudes negative.
	 */
	public static final double DEFAULT_LONGITUDE = -122.238417;
	/**
	 * Equals 1e-6, a tolerance for comparing doubles instead of using ==. If it is applied to
	 * latitude, one millionth of a degree is about 0.11 m (about 111 km per degree).
	 */
	public static final double EPSILON = 0.000001;

	public static final String USER = "user";
	public static final String LOAD_USER_STATE_MESSENGER = "LOAD_USER_STATE_MESSENGER";
	/**
	 * The stored text differs from the field name, so any code matching this key must use the
	 * constant rather than a literal spelled after the name.
	 */
	public static final String REGISTER_DEVICE_BUNDLE_CODE = "register_touch_bundle_code";
	public static final String AUTHENTICATION_MESSENGER = "AUTHENTICATION_MESSENGER";
	public static final String LOGOUT_MESSENGER = "LOGOUT_MESSENGER";
	public static final String REGISTRATION_EMAIL_MESSENGER = "REGISTRATION_EMAIL_MESSENGER";
	public static final String UPDATE_FILE_MESSENGER = "UPDATE_FILE_MESSENGER";
	public static final String GET_ALARM_MESSENGER = "GET_ALARM_MESSENGER";
	public static final String POST_ALARM_MESSENGER = "POST_ALARM_MESSENGER";
	public static final String GET_MANUFACTURER_DATA = "GET_MANUFACTURER_DATA";
	public static final String POST_MANUFACTURER_DATA = "POST_MANUFACTURER_DATA";
	public static final String GET_FEATURE_MESSENGER = "GET_FEATURE_MESSENGER";
	public static final String GET_WEATHER_FORECAST_MESSENGER = "GET_WEATHER_FORECAST_MESSENGER";
	/**
	 * The value lacks the _MESSENGER suffix that most keys in this group carry, so the field and
	 * its string do not mirror each other.
	 */
	public static final String POST_SLEEP_DATA_MESSENGER = "POST_SLEEP_DATA";
	public static final String GET_ALERT_MESSAGES_MESSENGER = "GET_ALERT_MESSAGES_MESSENGER";
	public static final String POST_RECEIPT_MESSENGER = "POST_RECEIPT_MESSENGER";
	/**
	 * The string does not match the field name, so lookups must go through this field to get the
	 * key actually stored.
	 */
	public static final String POST_PROFILE_DATA_MESSENGER = "POST_MILESETONE_DATA_MESSENGER";
	public static final String POST_ACTIVITY_DATA_MESSENGER = "POST_ACTIVITY_DATA_MESSENGER";
	public static final String POST_PERIPHERAL_ACTIVITY_DATA_MESSENGER = "POST_PERIPHERAL_ACTIVITY_DATA_MESSENGER";
	public static final String POST_PERIPHERAL_ACTIVITY_MINUTE_MESSENGER = "POST_PERIPHERAL_ACTIVITY_MINUTE_MESSENGER";
	public static final String GET_GENERAL_NOTIFICATION_SETTINGS_MESSENGER = "GET_GENERAL_NOTIFICATION_SETTINGS_MESSENGER";
	public static final String POST_GENERAL_NOTIFICATION_SETTINGS_MESSENGER = "POST_GENERAL_NOTIFICATION_SETTINGS_MESSENGER";
	public static final String POST_MESSAGE_LOGS_MESSENGER = "POST_MESSAGE_LOGS_MESSENGER";
	/**
	 * Lowercase keys, distinct from the uppercase messenger keys, so a bundle can carry a location
	 * next to a messenger without the names clashing.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	public static final String GET_NOTIFICATION_SETTINGS_MESSENGER = "GET_NOTIFICATION_SETTINGS_MESSENGER";
	public static final String POST_NOTIFICATION_SETTINGS_MESSENGER = "POST_NOTIFICATION_SETTINGS_MESSENGER";
	public static final String NOTIFICATION_SETTINGS = "notification_settings";

	public static final String POST_DEVICE_INFO_MESSENGER = "POST_DEVICE_INFO_MESSENGER";

	public static final String  MESSAGES = "messages";

	/**
	 * The standard HTTP method names, kept as strings for code that picks a request verb.
	 */
	public static final String REQUEST_TYPE_GET = "GET";
	public static final String REQUEST_TYPE_POST = "POST";
	
	// facebook
	public static final String FACEBOOK = "FACEBOOK";
	/**
	 * Uppercase tokens alongside FACEBOOK, separate from EMAIL_PATTERN and the email length limits
	 * below.
	 */
	public static final String EMAIL = "EMAIL";

	//Weather
	public static final int WEATHER_SETTINGS_OFF = 0;
	/**
	 * 0 and 1 are the only weather setting values defined here, so a stored setting outside them
	 * has no named meaning.
	 */
	public static final int WEATHER_SETTINGS_ON = 1;
	public static final int WEATHER_STEP_COUNT_THRESHOLD = 100;// the amount of foot steps to trigger weather
	public static final int WEATHER_STEP_COUNT_RESET_HOUR = 5;// reset the step count at 5am
	public static final int WEATHER_STEP_COUNT_RESET_MINUTE = 0;//reset the step count at 5:00am
	public static final int WEATHER_ALERT_EXPIRATION_HOUR = 4;// weather alerts start disappearing after 4 am
	/**
	 * With the reset at 5:00, alerts expire at 4:59, one minute before the step count restarts
	 * toward WEATHER_STEP_COUNT_THRESHOLD.
	 */
	public static final int WEATHER_ALERT_EXPIRATION_MINUTE = 59;// weather alerts expire before 5 am
	/**
	 * Lies inside the pedometer range (1001 to 1040, which contains no 1000), but request codes
	 * and message codes are compared in different places, so the two do not conflict.
	 */
	public static final int WEATHER_ALARM_REQUEST_CODE = 1000;

	//heartbeat interval
	public static final int HEARTBEAT_PERIOD_MS = 300000;

	// heart beat info
	public static final int DEVICE_INFO_POST_INTERVAL_MILLISECONDS = 21600000;

	// Device info and status msg types
	public static final int DEVICE_INFO_REQUEST = 1090;
	/**
	 * Each request code here is answered by the next number: 1090 to 1091, and 1100 to 1101 below.
	 */
	public static final int DEVICE_INFO_RESULT = 1091;
	public static final int DEVICE_STATUS_REQUEST = 1100;
	public static final int DEVICE_STATUS_RESPONSE = 1101;

	// Global messages
	public static final int GLOBAL_ALERT_MESSAGE_POLL_INTERVAL = 86400000;// One day
	
	//Current byte version of the activity data
	private static final int ACTIVITY_DATA_CURRENT_VERSION = 33554436;
	/**
	 * String.valueOf writes the int in plain decimal digits, so changing the private int above
	 * keeps the int and string forms in step.
	 */
	public static final String ACTIVITY_DATA_VERSION = String.valueOf(ACTIVITY_DATA_CURRENT_VERSION);//set version number here
	//Current byte version of the milestone data
	private static final int MILESTONE_DATA_CURRENT_VERSION = 33554432;
	/**
	 * Same pattern as the activity version: the string is derived from the private int, so only
	 * the int needs editing.
	 */
	public static final String MILESTONE_DATA_VERSION = String.valueOf(MILESTONE_DATA_CURRENT_VERSION);//set version number here

	//Units
	public static final int METRIC = 0;
	/**
	 * Unit codes and gender codes are separate sets. IMPERIAL and FEMALE are both 1, so the
	 * meaning depends on which field is being read.
	 */
	public static final int IMPERIAL = 1;
	/**
	 * No gender code is 0, so an unset int field reads as neither FEMALE nor MALE.
	 */
	public static final int FEMALE = 1;
	public static final int MALE = 2;
	/**
	 * Multiplying a height by this gives a stride in the same unit. For example,
	 * DEFAULT_USER_HEIGHT_CM 170.18 × 0.414 ≈ 70.45 cm.
	 */
	public static final double HEIGH_TO_STRIDE_RATIO = 0.414;
	/**
	 * These text forms of units and gender are not linked to the int codes above; converting
	 * between them is left to callers.
	 */
	public static final String METRIC_SYSTEM = "metric";
	public static final String IMPERIAL_SYSTEM = "imperial";
	public static final String MALE_STRING = "male";
	public static final String FEMALE_STRING = "female";



	//files
	public static final String MILESTONES_FILENAME = "milestones.txt";
	public static final String MYLAND_SAVE_FILENAME = "mylandsave.json";
	/**
	 * Bare file names with no directory, so the location depends on how the caller opens them.
	 */
	public static final String HEARTBEAT_FILENAME = "heartbeat.csv";

	public static final String EMAIL_DOMAIN_PATTERN = "[A-Z0-9._%+-]+@([A-Z0-9.-]+\\.[A-Z]{2,6})";
	/**
	 * Anchored with ^ and $, so the whole string must be one address. Group 2 is the full domain.
	 * The last label must be at least 2 letters, with no upper bound, unlike the 2-6 limit in
	 * EMAIL_DOMAIN_PATTERN.
	 */
	public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@([A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,}))$";
	// profile
	public static final double DEFAULT_USER_WEIGHT_KG = 68.03885; // 150lbs
	/**
	 * 5 ft 7 in is 67 in × 2.54 = 170.18 cm exactly. The weight above is 150 × 0.45359237 ≈
	 * 68.0389 kg.
	 */
	public static final double DEFAULT_USER_HEIGHT_CM = 170.18; // 5ft 7in

	//Messengers
	public static final String  MESSENGER = "messenger";
    /**
     * The values repeat the field names, so a key shows up readably when logged or compared.
     */
    public static final String  SEARCH_ADD_FRIENDS_MESSENGER = "SEARCH_ADD_FRIENDS_MESSENGER";
    public static final String  PENDING_FRIEND_REQUEST_MESSENGER = "PENDING_FRIEND_REQUEST_MESSENGER";
    public static final String  ADD_FRIEND_MESSENGER = "ADD_FRIEND_MESSENGER";
    public static final String  ACCEPT_FRIEND_REQUEST_MESSENGER = "ACCEPT_FRIEND_REQUEST_MESSENGER";
    public static final String  DECLINE_FRIEND_REQUEST_MESSENGER = "DECLINE_FRIEND_REQUEST_MESSENGER";
    public static final String  UNFRIEND_FRIEND_REQUEST_MESSENGER = "UNFRIEND_FRIEND_REQUEST_MESSENGER";
    public static final String  FRIENDS_MESSENGER = "FRIENDS_MESSENGER";
    public static final String  LEADER_BOARD_MESSENGER = "LEADER_BOARD_MESSENGER";
    public static final String  STATS_MESSENGER = "STATS_MESSENGER";
    public static final String  CHARTS_MESSENGER = "CHARTS_MESSENGER";
	public static final String  MYLAND_MESSENGER = "MYLAND_MESSENGER";
	/**
	 * The value starts with an underscore, unlike the other messenger keys, so it must be used
	 * exactly as stored.
	 */
	public static final String  AVAILABILITY_MESSENGER = "_AVAILABILITY_MESSENGER";
	public static final String  CONVERSATION_MESSENGER = "CONVERSATION_MESSENGER";
	public static final String  CHAT_THREAD_MESSENGER = "CHAT_THREAD_MESSENGER";
	public static final String  CONVERSATION_SEND_MESSENGER = "CONVERSATION_SEND_MESSENGER";
	public static final String  MFP_MESSENGER = "MFP_MESSENGER";
	public static final String  DEVICE_AUTH_MESSENGER = "DEVICE_AUTH_MESSENGER";
	public static final String  PEBBLE_MESSENGER = "PEBBLE_MESSENGER";

	//Message keys
	public static final String  WHAT = "what";
	/**
	 * These are key strings. The int codes that follow are the values stored or compared under
	 * such keys.
	 */
	public static final String  MESSAGE_TYPE = "type";
	
	// What value of the messages the service accepts
	public static final int  WHAT_LOAD_USER_STATE = 2;
	/**
	 * Same value as WHAT_LOAD_USER_STATE, so both names send the identical code.
	 */
	public static final int  WHAT_LOAD_USER_STATE_MSG = 2;
	public static final int  WHAT_UPDATE_PROFILE = 3;
	/**
	 * Shares 3 with WHAT_UPDATE_PROFILE. A Java switch cannot list both as case labels, and a
	 * receiver must tell them apart by context.
	 */
	public static final int  WHAT_LOGIN_STATUS = 3;
	public static final int  WHAT_AUTHENTICATION = 1;
	public static final int  WHAT_ACTIVITY_DATA_POST_MSG = 4;
	public static final int  WHAT_LEADER_BOARD_MSG = 5;
	public static final int  WHAT_PROFILE_DATA_POST_MSG = 9;
	public static final int WHAT_UPDATE_FILE = 10;
	/**
	 * Shares 10 with WHAT_UPDATE_FILE, so a handler switching on the number treats both alike.
	 */
	public static final int  WHAT_LOAD_STATS_MSG = 10;
	public static final int  WHAT_PENDING_FRIEND_REQUEST_MSG = 11;
	/**
	 * Shares 11 with WHAT_PENDING_FRIEND_REQUEST_MSG, the same situation as the pairs above.
	 */
	public static final int  WHAT_LOGOUT = 11;
	public static final int  WHAT_ACCEPT_FRIEND_REQUEST_MSG = 12;
	public static final int  WHAT_DECLINE_FRIEND_REQUEST_MSG = 13;
	public static final int  WHAT_UNFRIEND_FRIEND_REQUEST_MSG = 14;
	public static final int  WHAT_ADD_FRIEND_MSG = 15;
	public static final int  WHAT_LOAD_CHARTS = 16;
	public static final int  WHAT_LOAD_MYLAND_DATA = 17;
	public static final int  WHAT_POST_MYLAND_DATA = 18;
	public static final int  WHAT_LOAD_GEMS_DATA = 19;
	public static final int  WHAT_POST_GEMS_DATA = 20;
	/**
	 * Numbering skips 21 and 22 here, and 22 is used by WHAT_POST_PEBBLE_DEREG further down.
	 */
	public static final int  WHAT_LOAD_CHAT_THREADS = 23;
	public static final int  WHAT_LOAD_CONVERSATION = 24;
	public static final int  WHAT_POST_CONVERSATION = 25;
	public static final int  WHAT_LOAD_FRIENDS_LINK = 27;
	public static final int  WHAT_LOAD_MFP_AVAILABLE = 28;
	public static final int  WHAT_LOAD_RUNKEEPER_AVAILABLE = 31;
	public static final int  WHAT_LOAD_EVERYMOVE_AVAILABLE = 34;
	public static final int  WHAT_PERIPHERAL_ACTIVITY_DATA_POST_MSG = 37;
	public static final int  WHAT_PERIPHERAL_ACTIVITY_MINUTE_POST_MSG = 38;
	public static final int  WHAT_STATUS_WALGREENS = 39;
	public static final int  WHAT_POST_MANUFACTURER = 40;
	public static final int  WHAT_GET_MANUFACTURER = 41;
	public static final int  WHAT_POST_SLEEP = 42;
	public static final int  WHAT_GET_FEATURES = 43;
	public static final int  WHAT_GET_WEATHER = 44;
	public static final int  WHAT_POST_ALARMS = 45;
	public static final int  WHAT_GET_ALARMS = 46;
	public static final int  WHAT_POST_RECEIPT = 47;
	public static final int WHAT_GET_ALERT_MESSAGES = 48;
	public static final int WHAT_CHECK_GLOBAL_MESSAGES = 49;
	public static final int WHAT_POST_REQUEST_REGISTRATION_EMAIL = 50;
	public static final int WHAT_GET_GENERAL_NOTIFICATION_SETTINGS = 51;
	public static final int WHAT_POST_GENERAL_NOTIFICATION_SETTINGS = 52;
	public static final int WHAT_GET_NOTIFICATION_SETTINGS = 53;
	public static final int WHAT_POST_NOTIFICATION_SETTINGS = 54;
	public static final int WHAT_REQUEST_DEVICE_FORMAT = 55;
	public static final int WHAT_DEVICE_FORMAT_RESULT = 56;
	public static final int WHAT_REQUEST_MESSAGE_LOG_FLUSH = 57;
	public static final int WHAT_SEND_DEVICE_INFO = 58;
	public static final int WHAT_POST_GOALS = 59;
	public static final int WHAT_GET_GOALS = 60;
	public static final int WHAT_GET_TILES_CONFIGURATION = 62;
	public static final int WHAT_POST_ACTIVITY_TOTALS = 63;
	public static final int WHAT_GET_SNID = 64;
	/**
	 * 98 and 99 sit far above the rest of this run, which stops at 64, leaving 65 to 97 unassigned
	 * in this group.
	 */
	public static final int WHAT_MFP_STATUS = 98;
	public static final int WHAT_MFP_UNLINK = 99;

	// Notification Messages types
	public static final int UPDATE_FEATURE_COMPLETE = 1700;
	/**
	 * Shares 1700 with UPDATE_FEATURE_COMPLETE just above. It is also separate from the string
	 * messenger key and from WHAT_GET_GENERAL_NOTIFICATION_SETTINGS (51), which name similar
	 * actions.
	 */
	public static final int GET_GENERAL_NOTIFICATION_SETTINGS = 1700;
	public static final int POST_GENERAL_NOTIFICATION_SETTINGS = 1701;
	/**
	 * The response code 1702 follows the POST code 1701, not its GET request 1700.
	 */
	public static final int GET_GENERAL_NOTIFICATION_SETTINGS_RESPONSE = 1702;
	public static final int GET_NOTIFICATION_SETTINGS = 1703;
	public static final int POST_NOTIFICATION_SETTINGS = 1704;

	// Briratec-app msg types
	public static final int  WHAT_SEARCH_EMAIL_RESULTS_MSG = 6;
	public static final int  WHAT_SEARCH_NAME_RESULTS_MSG = 7;
	/**
	 * 6, 7 and 22 also fall in the WHAT range above, so a new WHAT code should use a number not
	 * taken anywhere in this class.
	 */
	public static final int  WHAT_POST_PEBBLE_DEREG = 22;

	//Background msgs
	public static final int  BACKGROUND_MSG_SETTINGS_NOT_SAVED = 1084;
	// Background msg types
	public static final int  BACKGROUND_REQUEST_BATTERY_PERCENT = 1070;
	/**
	 * The result is the request plus one (1070 to 1071), the same pattern as the device info
	 * codes.
	 */
	public static final int  BACKGROUND_BATTERY_PERCENT_RESULT = 1071;
	public static final int  BATTERY_SHOW_WARNING = 1072;
	public static final int  BACKGROUND_MSG_PERSIST_USER = 1047;
	public static final int  BACKGROUND_MSG_FINISH_LOGOUT = 1048;
	public static final int  BACKGROUND_MSG_UNLINK_WALGREENS = 1083;
	public static final int  BACKGROUND_MSG_CHANGE_PASSWORD = 1082;
	public static final int  BACKGROUND_MSG_TYPE_INSTALL_UPDATE = 1050;
	/**
	 * The install update messages run 1050 to 1054, directly after
	 * FIRMWARE_MSG_TYPE_INSTALL_UPDATE at 1049.
	 */
	public static final int  BACKGROUND_MSG_TYPE_INSTALL_UPDATE_PROGRESS = 1051;
	public static final int  BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FINISHED = 1052;
	public static final int  BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FOUND = 1053;
	public static final int  BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FAILED = 1054;
	public static final int  FIRMWARE_MSG_TYPE_INSTALL_UPDATE = 1049;

	// Pedometer msg types
	public static final int  PEDOMETER_MSG_TYPE_ACTIVITY_DATA = 1001;
	public static final int  PEDOMETER_MSG_TYPE_GOAL_COMPLETE = 1007;
	public static final int  PEDOMETER_MSG_TYPE_GOAL_EXPIRED = 1008;
	public static final int  PEDOMETER_MSG_TYPE_GOAL_DATA = 1010;
	public static final int  PEDOMETER_MSG_TYPE_REMOVE_GOAL = 1011;
	/**
	 * Shares 1011 with PEDOMETER_MSG_TYPE_REMOVE_GOAL, so the number alone does not show which is
	 * meant.
	 */
	public static final int  PEDOMETER_MSG_TYPE_ENERGY_UPDATE = 1011;
	public static final int  PEDOMETER_MSG_TYPE_REQUEST_UPDATE = 1014;
	public static final int  PEDOMETER_MSG_TYPE_SET_HEARTBEAT_POST_PROB = 1015;
	/**
	 * Shares 1010 with PEDOMETER_MSG_TYPE_GOAL_DATA, so a switch can use only one of the two names
	 * as a case label.
	 */
	public static final int  PEDOMETER_MSG_TYPE_ADD_GOAL = 1010;
	/**
	 * 2000 lies outside the 1001 to 1040 pedometer run, away from the other pedometer codes.
	 */
	public static final int PEDOMETER_MSG_TYPE_TEST_RESET_ACC = 2000;
	public static final int PEDOMETER_MSG_TYPE_FORCE_ROLLOVER = 1028;
	public static final int PEDOMETER_MSG_TYPE_CHEAT = 1029;
	public static final int PEDOMETER_MSG_TYPE_SET_NAME = 1030;
	public static final int PEDOMETER_MSG_TYPE_SET_WEIGHT = 1031;
	public static final int PEDOMETER_MSG_TYPE_SET_HEIGHT = 1032;
	public static final int PEDOMETER_MSG_TYPE_SET_GENDER = 1033;
	/**
	 * Completes the 1030 to 1034 run of setters: name, weight, height, gender, units.
	 */
	public static final int PEDOEMTER_MSG_TYPE_SET_UNITS = 1034;
	public static final int PEDOMETER_MSG_TYPE_PERSIST_USER = 1035;
	public static final int PEDOMETER_MSG_TYPE_CONSUME_ENERGY = 1036;
	public static final int PEDOMETER_MSG_TYPE_REQUEST_ENERGY_UPDATE = 1037;
	public static final int PEDOMETER_MSG_TYPE_UPDATE_GEMS = 1038;
	public static final int PEDOMETER_MSG_TYPE_REQUEST_GEMS_UPDATE = 1039;
	public static final int PEDOMETER_MSG_TYPE_SET_STRIDE = 1040;
	/**
	 * 1214 is a separate code from PEDOMETER_MSG_TYPE_UPDATE_GEMS (1038) and
	 * PEDOMETER_MSG_TYPE_REQUEST_GEMS_UPDATE (1039).
	 */
	public static final int PEDOMETER_MSG_TYPE_GEMS_UPDATE = 1214;

	public static final int  PLAY_MSG_TYPE_SYNC_TIME = 1041;
	public static final int  PLAY_MSG_TYPE_DEV_INFO = 1042;
	public static final int  PLAY_MSG_TYPE_START_INTERACTIVE = 1043;
	public static final int  PLAY_MSG_TYPE_DISCONNECT = 1218;
	public static final int  PLAY_MSG_TYPE_RECONNECT = 1219;
	public static final int  PLAY_MSG_TYPE_RESYNC = 1220;
	public static final int  PERIPHERAL_MSG_TYPE_CONNECT = 2040;
	public static final int  PERIPHERAL_MSG_TYPE_SCAN = 2041;
	public static final int  PERIPHERAL_MSG_TYPE_STOP_SCAN = 2042;
	public static final int  PERIPHERAL_MSG_TYPE_CONNECT_REGISTERED_DEVICE = 2043;
	public static final int  PERIPHERAL_MSG_TYPE_REGISTER_DEVICE = 2044;
	public static final int  PERIPHERAL_MSG_TYPE_OPERATION_STATUS = 2045;
	/**
	 * 1041 to 1046 are spread over the play, peripheral and settings groups, so the comment
	 * headings do not map to number ranges.
	 */
	public static final int  PERIPHERAL_MSG_TYPE_DEREG = 1044;
	/**
	 * The state updates run 2221 to 2236 with 2232 unused, separate from the 2040 to 2045 commands
	 * above.
	 */
	public static final int  PERIPHERAL_MSG_TYPE_FOUND_ADVERTISERS = 2221;
	public static final int  PERIPHERAL_MSG_TYPE_DEVICE_STATE_UPDATED = 2222;
	public static final int  PERIPHERAL_MSG_TYPE_DEREGISTERED = 2223;
	public static final int  PERIPHERAL_MSG_TYPE_DEVICE_INFO_RECEIVED = 2224;
	public static final int  PERIPHERAL_MSG_TYPE_GOT_AUTH_STRING_FROM_SDK = 2225;
	public static final int  PERIPHERAL_MSG_TYPE_GOT_AUTH_TOKEN_FROM_SERVER = 2226;
	public static final int  PERIPHERAL_MSG_TYPE_AUTH_FAILED = 2227;
	public static final int  PERIPHERAL_MSG_TYPE_CONNECTED = 2228;
	public static final int  PERIPHERAL_MSG_TYPE_DISCONNECTED = 2229;
	public static final int  PERIPHERAL_MSG_TYPE_CONNECTING = 2230;
	public static final int  PERIPHERAL_MSG_TYPE_SCAN_STOPPED = 2231;
	public static final int  PERIPHERAL_MSG_TYPE_SEARCHING = 2233;
	public static final int  PERIPHERAL_MSG_TYPE_CHARGING_STATE = 2234;
	public static final int  PERIPHERAL_MSG_TYPE_AUTH_COMPLETE = 2235;
	public static final int  PERIPHERAL_MSG_TYPE_FOUND_TARGET = 2236;
	public static final int  HEART_RATE_UPDATE = 2100;
	public static final int  CHECK_FIRMWARE_FILE = 2030;

	/**
	 * 2215 sits just below the 2221 to 2236 run of peripheral states.
	 */
	public static final int  PERIPHERAL_MSG_TYPE_CONNECTION_STATUS = 2215;

	//Error types
	public static final int  BRIRATEC_ERROR = 1200;
	/**
	 * 1110 and 1111 sit just above DEVICE_STATUS_REQUEST/RESPONSE (1100, 1101).
	 */
	public static final int CHARACTERISTIC_DISCOVERY_FAILURE = 1110;
	public static final int CONNECTION_FAILURE = 1111;



	public static final int SYNC_ALARMS = 1500;
	public static final int  PERSIST_GOALS = 1300;
	/**
	 * 1301 is not defined, so PERSIST_GOALS and SAVE_GOALS are not consecutive.
	 */
	public static final int  SAVE_GOALS = 1302;

	//Sleep
	public static final int SLEEP_MODE_MSG_START = 1060;
	/**
	 * Sleep start and end are consecutive, with SLEEP_STATE next at 1062.
	 */
	public static final int SLEEP_MODE_MSG_END = 1061;
	public static final int SLEEP_STATE = 1062;

	public static final int SEND_WEATHER = 1401;

    /**
     * The toggle is 1400, one below SEND_WEATHER (1401).
     */
    public static final int WEATHER_SETTINGS_TOGGLE_MSG = 1400;

	//Alerts
	public static final int  ALERT_MESSAGES_INCOMING = 1600;
	/**
	 * These alert kinds are small indices (0 to 2), unrelated to ALERT_MESSAGES_INCOMING 1600,
	 * which tags the message itself.
	 */
	public static final int ALERT_MESSAGE_FIRMWARE_UPGRADE = 0;
	public static final int ALERT_MESSAGE_APP_UPGRADE = 1;
	public static final int ALERT_MESSAGE_GLOBAL = 2;
	
	//Settings Actions
	public static final int  SETTINGS_MSG_PUSH_CHANGES = 1045;
	public static final int  SETTINGS_MSG_LOGOUT = 1046;
	
	//Play Actions
	public static final int BLUETOOTH_RESTART = 1078;
	/**
	 * The Bluetooth and location codes fill 1077 to 1081, just below
	 * BACKGROUND_MSG_CHANGE_PASSWORD at 1082.
	 */
	public static final int TURN_ON_LOCATION_SERVICES_POPUP = 1077;
	public static final int BLUETOOTH_RESET_POPUP = 1079;
	public static final int BLUETOOTH_RESET_USER_REQUEST = 1080;
	public static final int BLUETOOTH_RESET_RESULT = 1081;
	
	//Tiles
	public static final String TILES_LIST = "tiles_list";

	public static final String EMPTY_STRING = "";
	public static final String DASH = "-";

	/**
	 * 24×60×60×1000 = 86,400,000 is computed in int and fits below 2,147,483,647, so it widens to
	 * long without overflow. It equals GLOBAL_ALERT_MESSAGE_POLL_INTERVAL.
	 * DEVICE_INFO_POST_INTERVAL_MILLISECONDS 21,600,000 is a quarter of it (6 h), and
	 * HEARTBEAT_PERIOD_MS 300,000 is 5 minutes.
	 */
	public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	
	//Toggles states
	public static final int TOGGLE_STATE_OFF = 0;
	public static final int TOGGLE_STATE_ON = 1;
	/**
	 * A third state besides off and on, so code reading a toggle cannot treat it as a boolean.
	 */
	public static final int TOGGLE_STATE_NEW = 2;
	
	//Constraints
	public static final int MIN_USER_PASSWORD_LENGTH = 6;
	/**
	 * Password length runs from 6 to 40. Whether the ends are included is decided by the code that
	 * checks it.
	 */
	public static final int MAX_USER_PASSWORD_LENGTH = 40;
	public static final int MAX_USER_NAME_LENGTH = 70;
	public static final int MIN_USER_EMAIL_LENGTH = 5;
	/**
	 * Email length runs from 5 to 130, checked separately from EMAIL_PATTERN, which sets no
	 * length.
	 */
	public static final int MAX_USER_EMAIL_LENGTH = 130;
	public static final int MIN_USER_AGE = 13;
	/**
	 * Age limits run from 13 to 120 years.
	 */
	public static final int MAX_USER_AGE = 120;
	public static final int MIN_USER_HEIGHT_CM = 50;
	/**
	 * 274 cm ≈ 107.9 in ≈ 8 ft 11.9 in, which fits MAX_USER_FEET 9. 50 cm ≈ 1 ft 7.7 in, which
	 * fits MIN_USER_FEET 1.
	 */
	public static final int MAX_USER_HEIGHT_CM = 274;
	public static final int MIN_USER_WEIGHT_KG = 22;
	/**
	 * 635 kg ≈ 1400 lb and 22 kg ≈ 48.5 lb. DEFAULT_USER_WEIGHT_KG 68.04 lies inside this range.
	 */
	public static final int MAX_USER_WEIGHT_KG = 635;
	public static final int MIN_USER_INCHES = 0;
	public static final int MAX_USER_INCHES = 12;
	public static final int MIN_USER_FEET = 1;
	/**
	 * Feet and inches are bounded separately, so a combined height must also be checked against
	 * the cm limits above.
	 */
	public static final int MAX_USER_FEET = 9;


}
