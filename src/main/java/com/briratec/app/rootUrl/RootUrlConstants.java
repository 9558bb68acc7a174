/*
 * Shared string constants for the network configuration code: the one fixed address, PLIST_URL,
 * that RootUrl and Whitelist both send their GET requests to, the names and values of the query
 * parameters those requests carry, and a long set of key strings for GET endpoints, POST endpoints
 * and redirects. The key strings are plain text, so each reaches a URL only if the server's map
 * has a key with the same spelling and case, since RootUrl stores keys exactly as they arrive.
 */
package com.briratec.app.rootUrl;

/**
 * Holds only static final String fields, so nothing here is created or changed at run time, and as
 * compile-time constants their values are inlined into the code that uses them.
 */
public class RootUrlConstants {
    //Keys for getting the urls
    public static final String PLIST_URL = "https://config-service.example/plist";

    /**
     * Keys for redirect entries rather than request endpoints; the MFP, RK and WG prefixes match
     * those of the link, unlink and status keys further down.
     */
    public static final String MFP_REDIRECT = "MFP_redirect";
    public static final String RK_REDIRECT = "RK_redirect";
    public static final String WG_REDIRECT = "WG_redirect";

/************ HTTP GET REQUESTS URI BEGIN ***************/
    public static final String GET_WEATHER = "get_weather";
    /**
     * Case matters in these keys: a lookup through RootUrl.getUrlFromMap with a key the server
     * spelled differently returns null and is only logged, not thrown.
     */
    public static final String GET_ALERTS = "get_alerts";
    public static final String GET_PROFILE = "get_profile";
    public static final String GET_FB_PICTURES = "get_FB_pictures";
    public static final String GET_STATS = "get_stats";
    public static final String GET_IAP = "get_IAP";
    public static final String GET_ALARMS = "get_alarms";
    public static final String GET_FRIENDS = "get_friends";
    public static final String GET_FRIENDS_REQUEST = "get_friends_request";
    public static final String GET_MESSAGE_BOARD = "get_message_board";
    public static final String GET_CONVERSATION = "get_conversation";
    public static final String GET_DEVICE_SETTINGS = "get_device_settings";
    public static final String GET_GENERAL_NOTIFICATIONS = "get_general_notifications";
    public static final String GET_WEB_CHARTS = "get_webcharts";
    public static final String GET_CHARTS = "get_charts";
    public static final String GET_MYLAND = "get_myland";
    public static final String GET_GEMS = "get_gems";
    public static final String GET_SERIAL = "get_serial";
    public static final String GET_DOWNLOAD_OTA = "get_download_OTA";
    public static final String GET_ENABLED_FEATURES = "get_enabled_features";
    public static final String GET_LEADERBOARD = "get_leaderboard";
    public static final String GET_HEART_RATE = "get_heart_rate";
    public static final String GET_JOURNAL = "get_journal";
    public static final String GET_SLEEP = "get_sleep";

    //social
    public static final String GET_FRIENDS_SEARCH = "get_friends_search";

    //linked accounts
    public static final String GET_MFP_STATUS = "get_MFP_status";
    public static final String GET_RK_STATUS = "get_RK_status";
    public static final String GET_WG_STATUS = "get_WG_status";

    //check linked accounts availability
    public static final String GET_MFP_AVAILABILITY = "get_MFP_availability";
    public static final String GET_RK_AVAILABILITY = "get_RK_availability";
    public static final String GET_EM_AVAILABILITY = "get_EM_availability";

    //EM account keys
    public static final String GET_EM_STATUS = "get_EM_status";
/************* HTTP GET REQUESTS URI END ****************/


/************ HTTP POST REQUESTS URI BEGIN **************/
    public static final String POST_REGISTER = "post_register";
    /**
     * POST keys follow the same rule; all in this group but one use a post_ prefix, and
     * URL_RECOVER_PASSWORD maps to url_recover_password, so it must be looked up with that exact
     * text.
     */
    public static final String POST_AUTH_USER = "post_auth_user";
    public static final String POST_FACEBOOK_AUTH = "post_facebook_auth";
    public static final String POST_LOGIN_AUTH = "post_login_auth";
    public static final String URL_RECOVER_PASSWORD = "url_recover_password";
    public static final String POST_PROFILE = "post_profile";
    public static final String POST_PROFILE_PICTURE = "post_profile_picture";
    public static final String POST_REGISTRATION = "post_registration";
    public static final String POST_DEREGISTRATION = "post_deregistration";
    public static final String POST_DEVICE_INFO = "post_device_info";
    public static final String POST_DEVICE_SETTINGS = "post_device_settings";
    public static final String POST_GENERAL_NOTIFICATIONS = "post_general_notifications";
    public static final String POST_LOGOUT = "post_logout";
    public static final String POST_GOALS = "post_goals";
    public static final String POST_GEMS = "post_gems";
    public static final String POST_MYLAND = "post_myland";
    public static final String POST_ACTIVITY_GAE = "post_activity_GAE";
    public static final String POST_ALARMS = "post_alarms";
    public static final String POST_FRIENDS_REQUEST = "post_friends_request";
    public static final String POST_FRIENDS_ACTION = "post_friends_action";
    public static final String POST_UNFRIEND = "post_unfriend";
    public static final String POST_MESSAGE_LOG = "post_message_log";
    public static final String POST_MESSAGE = "post_message";
    public static final String POST_MESSAGE_STATUS = "post_message_status";
    public static final String POST_SERIAL = "post_serial";
    public static final String POST_GENERIC_FILE = "post_generic_file";
    public static final String POST_TILES_CONFIG = "post_tiles_config";
    public static final String POST_MINUTE_ERROR = "post_minute_error";
    public static final String POST_JOURNAL_EDIT = "post_journal_edit";

    //post to link accounts
    public static final String POST_MFP_LINK = "post_MFP_link";
    public static final String POST_MFP_UNLINK = "post_MFP_unlink";
    public static final String POST_RK_LINK = "post_RK_link";
    public static final String POST_RK_UNLINK = "post_RK_unlink";
    public static final String POST_WG_LINK = "post_WG_link";
    public static final String POST_WG_UNLINK = "post_WG_unlink";

    //post to link EM account
    public static final String POST_EM_LINK = "post_EM_link";
    public static final String POST_EM_UNLINK = "post_EM_unlink";

/************** HTTP POST REQUESTS URI END ***************/


    public static final String TYPE = "type";
    /**
     * URL is a value, not a parameter name: RootUrl sends type=URL to ask for the URL map, while
     * Whitelist sends type=WHITELIST to the same address.
     */
    public static final String URL = "URL";
    /**
     * The two callers fill app_version differently: RootUrl sends a fixed version string,
     * Whitelist sends the device type name.
     */
    public static final String APP_VERSION = "app_version";
    /**
     * The parameter's name on the wire is app_bundle_id; RootUrl fills it with the context's
     * package name and Whitelist with the literal whitelist.
     */
    public static final String APP_PACKAGE = "app_bundle_id";
    /**
     * Both callers add user_id only when the user's id is non-zero, sent as its decimal string.
     */
    public static final String USER_ID = "user_id";
    /**
     * Added only alongside user_id, and only when the user object has a device id to send.
     */
    public static final String DEVICE_ID = "device_id";

}
