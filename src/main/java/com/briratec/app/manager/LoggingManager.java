package com.briratec.app.manager;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * LoggingManager, a static class that handles all Flurry log events. Use it to
 * log experiments, events, sessions, etc.
 */
public class LoggingManager
{
    private static final String TAG = "LoggingManager";

    /**
     * Public so callers can attach an attempt count under a consistent key; AUTH_FAIL_STAGE_TAG is
     * only attached internally by checkGroupEvents.
     */
    public static final String DAILY_ATTEMPT_NUMBER_TAG = "Daily Attempt Number";
    private static final String AUTH_FAIL_STAGE_TAG = "Auth Fail Stage";

    /**
     * A list of possible log events. Note that any given log event should only
     * occur once in this list
     */
    public static enum LOGEVENT
    {
        REG_EMAIL_START_SIGNUP,
        REG_EMAIL_SIGNUP,
        REG_FB_START_LOGIN,
        REG_FB_SIGNUP,
        TUTORIAL_COMPLETED,
        HOMESCREEN_COUNTER_SWIPE,
        HAS_500_STEPS_ALLTIME,
        HAS_500_STEPS_TODAY,
        MENU_SCREEN,
        TROPHIES_LAUNCH,
        APP_GALLERY,
        CHALLENGE_CLICK,
        CHALLENGE_END,
        CHALLENGE_TRY_AGAIN,
        USER_OBJECT_DESTROYED,
        AUTO_RELOGIN,
        AUTO_LOGOUT,
        REST_ERROR,
        MISSING_PROFILE,
        ERROR_NO_ACCEL_DATA,
        BT_CONNECTION_SUCCESS,
        BT_FAIL_BLUETOOTH_CONNECT,
        BT_FAIL_SERVICE_DISCOVERY,
        BT_FAIL_SDK_CONNECT,
        BT_FAIL_DESCRIPTOR_WRITE,
        BT_BLUETOOTH_CONNECT,
        BT_SERVICES_DISCOVERED,
        AUTH_BEGIN,
        AUTH_FAIL,
        AUTH_FAIL_CONNECTION,
        AUTH_FAIL_BEGIN_REGISTRATION,
        AUTH_FAIL_SEND_AUTH_INFO,
        AUTH_FAIL_RECEIVED_TOKEN,
        AUTH_SUCCESSFUL,
        /**
         * Several constants share no name but their Flurry strings must stay distinct, since
         * Flurry groups events by the string from getFlurryEventName, not by the constant.
         */
        BT_CONNECTION_ATTEMPT_RESULT, // results from trying to connect a single time for a given device, may be called many times
        BT_CONNECTION_CALL_RESULT, // result of the "call connect" action
        OTA_UPDATE_BEGIN,
        OTA_UPDATE_FAIL,
        OTA_UPDATE_SUCCESS,
        WEATHER_ALERTS_TOGGLE_ON,
        WEATHER_ALERTS_TOGGLE_OFF,
        WEATHER_ALERT_SENT_IN_LAST_DAY,
    }

    /**
     * A list of possible flurry session events
     */
    public static enum LOGSESSION
    {
        /**
         * Each constant needs a name in getFlurrySessionName or its sessions are dropped.
         */
        CHALLENGE,
        CONNECTION,
    }

    /**
     * Get the human readable event name associated with a given LOGEVENT
     * 
     * @param event
     *            The event to get the name of
     * @return a string identifying the event
     */
    private static String getFlurryEventName(LOGEVENT event)
    {
        String ret = null;
        switch (event)
        {
            case REG_EMAIL_START_SIGNUP:
                ret = "email reg 1 login page";
                break;
            case REG_EMAIL_SIGNUP:
                ret = "email reg 2 signup page";
                break;
            case REG_FB_START_LOGIN:
                ret = "fb reg 1 login page";
                break;
            case REG_FB_SIGNUP:
                ret = "fb reg 2 signup page";
                break;
            case TUTORIAL_COMPLETED:
                ret = "complete swipe tutorial";
                break;
            case HOMESCREEN_COUNTER_SWIPE:
                ret = "Swipe banner";
                break;
            case HAS_500_STEPS_ALLTIME:
                ret = "500 steps all time";
                break;
            case HAS_500_STEPS_TODAY:
                ret = "500 steps today";
                break;
            case MENU_SCREEN:
                ret = "Menu Screen";
                break;
            case TROPHIES_LAUNCH:
                ret = "Trophy Launch";
                break;
            case APP_GALLERY:
                ret = "App Gallery";
                break;
            case CHALLENGE_CLICK:
                ret = "Challenge next";
                break;
            case CHALLENGE_END:
                ret = "Challenge finished";
                break;
            case CHALLENGE_TRY_AGAIN:
                ret = "Challenge Try Again";
                break;
            case USER_OBJECT_DESTROYED:
                ret = "DEBUG: User Object Destroyed";
                break;
            case AUTO_RELOGIN:
                ret = "DEBUG: Auto Relogin";
                break;
            case AUTO_LOGOUT:
                ret = "DEBUG: Auto Logout";
                break;
            case REST_ERROR:
                ret = "DEBUG: Rest Error";
                break;
            case MISSING_PROFILE:
                ret = "DEBUG: Missing Profile";
                break;
            case ERROR_NO_ACCEL_DATA:
                ret = "ERROR: No Accelerometer Data";
                break;
            case BT_BLUETOOTH_CONNECT:
                ret = "BT: Bluetooth connected";
                break;
            case BT_SERVICES_DISCOVERED:
                ret = "BT: Services discovered";
                break;
            case BT_CONNECTION_SUCCESS:
                ret = "BT: Connect successful";
                break;
            case BT_FAIL_BLUETOOTH_CONNECT:
                ret = "BTFAIL: Device not found";
                break;
            case BT_FAIL_SDK_CONNECT:
                ret = "BTFAIL: SDK didn't return";
                break;
            case BT_FAIL_SERVICE_DISCOVERY:
                ret = "BTFAIL: Service discovery failed";
                break;
            case BT_FAIL_DESCRIPTOR_WRITE:
                ret = "BTFAIL: descriptor write failed";
                break;
            case AUTH_FAIL_CONNECTION:
                ret = "AUTH FAIL: Stage 1 (Connection)";
                break;
            case AUTH_FAIL_BEGIN_REGISTRATION:
                ret = "AUTH FAIL: Stage 2 (Begin Registration)";
                break;
            case AUTH_FAIL_SEND_AUTH_INFO:
                ret = "AUTH FAIL: Stage 3 (Send Auth Info)";
                break;
            case AUTH_FAIL_RECEIVED_TOKEN:
                ret = "AUTH FAIL: Stage 4 (Finishing Registration)";
                break;
            case AUTH_SUCCESSFUL:
                ret = "AUTH: success";
                break;
            case BT_CONNECTION_ATTEMPT_RESULT:
                ret = "BT: Connection Attempt Result";
                break;
            case BT_CONNECTION_CALL_RESULT:
                ret = "BT: Connection Call Result";
                break;
            case AUTH_BEGIN:
                ret = "AUTH: Begin Auth";
                break;
            case AUTH_FAIL:
                ret = "AUTH: Auth Fail Stage";
                break;
            case OTA_UPDATE_BEGIN:
                ret = "OTA: Begin OTA";
                break;
            case OTA_UPDATE_FAIL:
                ret = "OTA: Fail OTA";
                break;
            case OTA_UPDATE_SUCCESS:
                ret = "OTA: Success";
                break;
            case WEATHER_ALERTS_TOGGLE_ON:
                ret = "WEATHER: On";
                break;
            case WEATHER_ALERTS_TOGGLE_OFF:
                ret = "WEATHER: Off";
                break;
            case WEATHER_ALERT_SENT_IN_LAST_DAY:
                ret = "WEATHER: Sent Alert In Last Day";
                break;
            // For example, a constant named NEW_THING would be reported to Flurry as "NEW THING".
            default:
                // This should be unreachable unless someone adds to the above
                // list but misses one. As a failsafe, this will use the name
                // of the event with the underscores replaced by spaces
                ret = event.name().replace('_', ' ');
                break;
        }
        // Every LOGEVENT constant has a case above, so the result is never null today; a constant
        // added without a case still gets a name from the default.
        return ret;
    }

    /**
     * Get the human readable session name associated with a given LOGSESSION
     * 
     * @param session
     *            The session to get the name of
     * @return a string identifying the session
     */
    private static String getFlurrySessionName(LOGSESSION session)
    {
        String ret = null;
        switch (session)
        {
            case CHALLENGE:
                ret = "Challenge";
                break;
            case CONNECTION:
                ret = "Connection Attempt";
                break;
        }
        // A LOGSESSION constant without a case returns null, and the session start and end methods
        // then silently log nothing for it.
        return ret;
    }

    /**
     * Handle special cases for grouping events together. Some events, like
     * AUTH_FAIL_CONNECTION, should also call a more general fail event such as
     * AUTH_FAIL
     * 
     * @param evt
     *            The event which has already occurrd
     */
    private static void checkGroupEvents(LOGEVENT evt)
    {
        switch (evt)
        {
            case AUTH_FAIL_CONNECTION:
                // Recursion ends here because AUTH_FAIL has no case in this switch and falls to
                // the no-op default.
                logEvent(LOGEVENT.AUTH_FAIL, AUTH_FAIL_STAGE_TAG, "1");
                break;
            case AUTH_FAIL_BEGIN_REGISTRATION:
                logEvent(LOGEVENT.AUTH_FAIL, AUTH_FAIL_STAGE_TAG, "2");
                break;
            case AUTH_FAIL_SEND_AUTH_INFO:
                logEvent(LOGEVENT.AUTH_FAIL, AUTH_FAIL_STAGE_TAG, "3");
                break;
            case AUTH_FAIL_RECEIVED_TOKEN:
                logEvent(LOGEVENT.AUTH_FAIL, AUTH_FAIL_STAGE_TAG, "4");
                break;
            default:
                // no-op
        }
    }

    /**
     * Log an event to flurry
     * 
     * @param eventType
     *            the type of event
     * @param paramKey
     *            The key to append
     * @param string
     *            the value to append
     */
    public static void logEvent(LOGEVENT eventType, String paramKey, String string)
    {
        // Always builds a single-entry map, so this overload never takes the no-params branch in
        // the Map overload.
        Map<String, String> params = new HashMap<String, String>();
        params.put(paramKey, string);

        logEvent(eventType, params);
    }

    /**
     * Log an event to flurry
     * 
     * @param eventType
     *            the event type
     */
    public static void logEvent(LOGEVENT eventType)
    {
        // A null map makes the Map overload call the Flurry logEvent that takes no parameters.
        logEvent(eventType, null);
    }

    /**
     * Log an event to flurry
     * 
     * @param eventType
     *            the event type
     * @param params
     *            any additional parameters
     */
    public static void logEvent(LOGEVENT eventType, Map<String, String> params)
    {
        String eventName = getFlurryEventName(eventType);

        // Group events are logged before the triggering event itself, so a stage failure such as
        // AUTH_FAIL_CONNECTION sends AUTH_FAIL with its stage number first and the specific event
        // second.
        checkGroupEvents(eventType);

        Log.d(TAG, "Logging Flurry event " + eventName);
        if (params != null)
            FlurryAgent.logEvent(eventName, params);
        else
            FlurryAgent.logEvent(eventName);
    }

    /**
     * Log the start of a session
     * 
     * @param sessionType
     *            The type of session
     */
    public static void logSessionStart(LOGSESSION sessionType)
    {
        logSessionStart(sessionType, null);
    }

    /**
     * Log the start of a session
     * 
     * @param sessionType
     *            The type of session
     * @param params
     *            any additional parameters
     */
    public static void logSessionStart(LOGSESSION sessionType, Map<String, String> params)
    {
        String sessionName = getFlurrySessionName(sessionType);

        // A null name would mean a constant with no case in getFlurrySessionName; skip it rather
        // than pass null to Flurry.
        if (sessionName != null)
        {
            if (params != null)
                FlurryAgent.logEvent(sessionName, params, true);
            else
                FlurryAgent.logEvent(sessionName, true);
        }
    }

    /**
     * Log the end of a session
     * 
     * @param sessionType
     *            The type of session
     */
    public static void logSessionEnd(LOGSESSION sessionType)
    {
        String sessionName = getFlurrySessionName(sessionType);

        if (sessionName != null)
        {
            // Ending matches on the session name, so start and end must map the same LOGSESSION to
            // the same string.
            FlurryAgent.endTimedEvent(sessionName);
        }
    }
}
