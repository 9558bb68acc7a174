/*
 * String key constants for user, preference, goal, measurement and device fields, all camelCase.
 * APP_VERSION has the same text as ParseConstants.MSG_APP_VERSION and BundleConstants.APP_VERSION,
 * while USER_ID "userID" ends in a capital D, unlike ParseConstants.USER_ID "userId"; keys match
 * only on exact, case-sensitive text.
 */
package com.briratec.app.constants;

public class SBWConstants {
    //Params
    public static final String APP_VERSION                          = "appVersion";
    public static final String USER_ID                              = "userID";
    public static final String TOKEN                                = "token";
    public static final String PREFERENCES                          = "preferences";
    public static final String GENDER                               = "gender";
    public static final String MEASUREMENT_SYSTEM                   = "measurementSystem";
    public static final String TIME                                 = "time";
    public static final String MACH_LEVEL                           = "machLevel";
    public static final String CURRENT_MACH_POINTS_REQUIRED         = "currentMachPointsRequired";
    public static final String NEXT_MACH_POINTS_REQUIRED            = "nextMachPointsRequired";
    public static final String EARNED_POINTS                        = "earnedPoints";
    public static final String EARNED_POINTS_TODAY                  = "earnedPointsToday";
    public static final String PERSONAL_DAILY_GOALS                 = "personalDailyGoals";
    public static final String PERSONAL_DAILY_BESTS                 = "personalDailyBests";
    public static final String THIRTY_DAY_AVERAGES                  = "thirtyDayAverages";
    
    /**
     * DISTANCE and CALORIES have the same texts as ParseConstants.DISTANCE and CALORIES, and
     * WEIGHT and HEIGHT match BundleConstants.WEIGHT and HEIGHT.
     */
    public static final String DISTANCE                             = "distance";
    public static final String CALORIES                             = "calories";
    public static final String STEPS                                = "steps";
    public static final String SLEEP                                = "sleep";
    /**
     * "strideLength" differs from BundleConstants.STRIDE "stride", so the two name different keys.
     */
    public static final String STRIDE_LENGTH                        = "strideLength";
    public static final String WEIGHT                               = "weight";
    public static final String HEIGHT                               = "height";
    
    /**
     * Each value is a field text with a "best" prefix and a capital letter, as steps becomes
     * bestSteps.
     */
    public static final String BEST_DISTANCE                        = "bestDistance";
    public static final String BEST_CALORES                         = "bestCalories";
    public static final String BEST_STEPS                           = "bestSteps";
    public static final String BEST_TIME                            = "bestTime";

    /**
     * "bleEnabled" starts lowercase, unlike ParseConstants flag names such as "BandEnabled", so
     * they never match each other.
     */
    public static final String BLE_ENABLED                          = "bleEnabled";
    public static final String LIFETIME_TOTALS                      = "lifetimeTotals";

    public static final String APP_TYPE                             = "appType";
    public static final String APP_ACCESS                           = "appAccess";
    public static final String USERS                                = "users";
    public static final String PROFILE                              = "profile";
    public static final String DEVICE                               = "device";
    public static final String NAME                                 = "name";
    public static final String SERIAL                               = "serial";
    public static final String SONIC_STATUS                         = "sonicStatus";
}
