package com.briratec.app.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.briratec.app.android.R;
import com.briratec.app.android.alarm.Alarm;
import com.briratec.app.sdktojson.TimeConverterUtil;
import com.briratec.sdk.BriratecDateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Day strings are "yyyy-MM-dd" in the local time zone, the form of ActivityData's
 * dates and of the user's birthday.
 */
public class DateUtil {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String LOCAL_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Epoch values at or above this are milliseconds (March 1973 in ms, the year 5138 in seconds).
     */
    private static final long MILLIS_EPOCH_THRESHOLD = 100000000000L;

    public static long epochSec() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    public static boolean isMillisEpoch(long time) {
        return time >= MILLIS_EPOCH_THRESHOLD;
    }

    public static DateFormat getDateFormatter() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US);
    }

    public static Date getDateFromString(String date) throws ParseException {
        return getDateFormatter().parse(date);
    }

    public static String getCurrentDateAsString() {
        return getDateFromMillisAsString(System.currentTimeMillis());
    }

    public static String getDateFromMillisAsString(long millis) {
        return getDateFormatter().format(new Date(millis));
    }

    /**
     * Reads a local date and time such as "2026-12-31T23:59:00".
     */
    public static Date getLocalDateTimeFromString(String dateTime) throws ParseException {
        return new SimpleDateFormat(LOCAL_DATE_TIME_PATTERN, Locale.US).parse(dateTime);
    }

    public static String getUTCTimeStringFromMillis(long millis) {
        return TimeConverterUtil.getTimeStringFromUTCMilliseconds(millis);
    }

    public static Date getDateFromBriratecDateTime(BriratecDateTime time) {
        return TimeConverterUtil.getDateFromBriratecDateTime(time);
    }

    public static BriratecDateTime getBriratecDateTimeFromUTCmillis(long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(millis);
        return new BriratecDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static Date getMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The last millisecond of today.
     */
    public static Date getEndOfDay() {
        return new Date(getMidnight().getTime() + TimeUnit.DAYS.toMillis(1) - 1);
    }

    public static DateFormat getDayMonthFormatter() {
        return new SimpleDateFormat("d", Locale.getDefault());
    }

    public static SimpleDateFormat getDayWithMonthFormatter() {
        return new SimpleDateFormat("MMM d", Locale.getDefault());
    }

    public static String getDayOfWeekInitial(Date date, Locale locale) {
        return new SimpleDateFormat("EEEEE", locale).format(date).toUpperCase(locale);
    }

    public static String getDayOfWeekInitial(Alarm.DayOfWeek day, Locale locale) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, day.getCalendarDay());
        return getDayOfWeekInitial(calendar.getTime(), locale);
    }

    public static String chatTimeStringFromTimeStamp(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
    }

    /**
     * "How long ago" text for a time in seconds, seen from nowSec.
     */
    public static String timeStringFromTimeStamp(Context context, long timeSec, long nowSec) {
        return DateUtils.getRelativeTimeSpanString(TimeUnit.SECONDS.toMillis(timeSec),
                TimeUnit.SECONDS.toMillis(nowSec), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * "--" when there has been no reading (time 0), else how long ago it was.
     */
    public static String getHeartrateLastUpdatedString(Date date, Context context) {
        if (date.getTime() == 0) {
            return "--";
        }
        return timeStringFromTimeStamp(context, TimeUnit.MILLISECONDS.toSeconds(date.getTime()), epochSec());
    }

    public static String getElapsedTimeInHoursMinutesSeconds(Context context, long millis) {
        return DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(millis));
    }

    /**
     * 465 minutes gives "7h 45m", with the app's hour and minute symbols.
     */
    public static String getHoursAndMinutesFromMinutes(Context context, int minutes) {
        return (minutes / 60) + context.getString(R.string.hour_symbol) + " "
                + (minutes % 60) + context.getString(R.string.minute_symbol);
    }
}
