/*
 * Six lowercase section names held as string constants, one for general activities and one for
 * each kind of activity data.
 */
package com.briratec.app.constants;

public class JavascriptConstants {
    public static final String ACTIVITIES_SECTION   = "activities";
    public static final String STEP_SECTION         = "step";
    public static final String DISTANCE_SECTION     = "distance";
    public static final String CALORIES_SECTION     = "calories";
    public static final String HEARTRATE_SECTION    = "heartrate";
    public static final String SLEEP_SECTION        = "sleep";
}
