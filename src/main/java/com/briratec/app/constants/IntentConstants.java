/*
 * Holds action names and extra keys as string constants, plus one int constant. The first three
 * actions share the BRIRATEC_ prefix, while the extra keys are short camelCase or snake_case
 * words.
 */
package com.briratec.app.constants;

public class IntentConstants {
    public static final String ACTION_NOTIFICATION                                  = "BRIRATEC_NOTIFICATION_LISTENER_SERVICE";

    public static final String PUSH_NOTIFICATION                                    = "BRIRATEC_PUSH_NOTIFICATION";
    public static final String USER_UPDATE                                          = "BRIRATEC_USER_UPDATE";
    public static final String BUNDLE_EXTRA                                         = "BRIRATEC_BUNDLE_EXTRA";
    public static final String PACKAGE_ID                                           = "packageId";
    public static final String NOTIFICATION                                         = "notification";
    public static final String FROM_LOGIN                                           = "from_login";
    public static final String APP_AUTH_REQUEST                                     = "appAuthRequest";
    /**
     * Same text "user" as BundleConstants.USER, so both name one entry when used as keys in the
     * same bundle.
     */
    public static final String USER                                                 = "user";
    public static final String ROOT_URL                                             = "rootUrl";
    /**
     * The only int here; it is a separate value from the string RESET_WEATHER beside it.
     */
    public static final int RESET_WEATHER_ALARM                                     = 1;
    public static final String RESET_WEATHER                                        = "reset_weather";
    public static final String LOGOUT                                               = "logout";
}
