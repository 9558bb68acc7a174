package com.briratec.app.sdktojson;

import com.briratec.sdk.BriratecDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeConverterUtil {
    private static final String TIMEZONE = "UTC";

    /**
     * Shared formatter producing the date, a literal T set off by spaces, then hour and minute;
     * seconds are dropped.
     */
    protected static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd " + "'T' HH:mm");

    static {
        // Set once, so every formatted string is in UTC regardless of the device's zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
    }

    /**
     * Returns epoch milliseconds, reading the device fields as UTC.
     */
    public static long getTimeFromBriratecDateTime(BriratecDateTime time){
        Date linuxStartTime = getDateFromBriratecDateTime(time);

        return linuxStartTime.getTime();
    }

    public static Date getDateFromBriratecDateTime(BriratecDateTime time){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE));

        //Month starts at 1
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(), time.getMin(), 0);
        // The calendar starts from the current instant, so leftover milliseconds would otherwise
        // make equal device times differ.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static String getTimeStringFromUTCMilliseconds(long milliSeconds){
        return simpleDateFormat.format(new Date(milliSeconds));
    }
}
