package com.briratec.sdk;

import java.util.Locale;

/**
 * A device date and time to the minute, as the native core hands it over; month is 1-based.
 */
public class BriratecDateTime {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int min;

    public BriratecDateTime(int year, int month, int day, int hour, int min) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    /**
     * The timestamp as the server takes it, in the form of the app's other timestamps
     * ("yyyy-MM-dd 'T' HH:mm", UTC).
     */
    public String toRestString() {
        return String.format(Locale.US, "%04d-%02d-%02d T %02d:%02d", year, month, day, hour, min);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, min);
    }
}
