/*
 * Fixed default goal targets as int constants; SLEEP_MINUTES 450, read as minutes, is 7.5 hours.
 */
package com.briratec.app.constants;

public class GoalConstants {
    public static final int STEPS = 10000;
    public static final int CALORIES = 1000;
    public static final int MINUTES = 30;
    public static final int STAIRS = 1000;
    public static final int MILES = 3;
    public static final int KILOMETERS = 5;
    public static final int SLEEP_MINUTES = 450;
}
