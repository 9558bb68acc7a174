package com.briratec.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A one-shot or weekly-repeating alarm with a message; the datetime is never null.
 */
public class BriratecAlarm {
    BriratecDateTime datetime;
    private String message;
    /**
     * Index 0 is Sunday and 6 is Saturday, matching DayOfWeek.getIndex.
     */
    private boolean[] repeatDays = new boolean[]{false, false, false, false, false, false, false};

    /**
     * This list is mutable and shared by every caller.
     */
    public static final List<DayOfWeek> ALL_DAYS = new ArrayList<DayOfWeek>();

    static {
        Collections.addAll(ALL_DAYS, DayOfWeek.values());
    }

    @SuppressWarnings("unused")
    private BriratecAlarm() { }

    /**
     * Basic constructor for alarm occurring exactly once
     *
     * @param datetime  non-null alarm time
     * @param message  String to store with the alarm, passed to the alarm event
     */
    public BriratecAlarm(BriratecDateTime datetime, String message) {
        setDatetime(datetime);
        setMessage(message);
    }

    /**
     * Constructor for an alarm with optional repeats on specified days of the week
     *
     * @param datetime  non-null alarm time
     * @param repeatDays  day(s) on which the alarm will repeat. If empty will occur only once
     * @param message  String to store with the alarm, passed to the alarm event
     */
    public BriratecAlarm(BriratecDateTime datetime, List<DayOfWeek> repeatDays, String message) {
        setDatetime(datetime);
        setRepeatingDays(repeatDays);
        setMessage(message);
    }

    public BriratecDateTime getDatetime() {
        return datetime;
    }

    public boolean isDayRepeating(DayOfWeek day) {
        return repeatDays[day.getIndex()];
    }

    public String getMessage() {
        return message;
    }

    private void setDatetime(BriratecDateTime datetime) {
        if (datetime != null) {
            this.datetime = datetime;
        } else {
            throw new NullPointerException("Received null parameter 'datetime'");
        }
    }

    private void setRepeatingDays(List<DayOfWeek> repeatDays) {
        // A null list is treated as empty, which makes the alarm non-repeating.
        if (repeatDays == null) repeatDays = new ArrayList<DayOfWeek>();
        boolean[] newDaySet = new boolean[DayOfWeek.values().length];
        // Duplicate days are harmless. A null element throws a NullPointerException.
        for (DayOfWeek day : repeatDays) newDaySet[day.getIndex()] = true;
        this.repeatDays = newDaySet;
    }

    private void setMessage(String message) {
        // A null message is stored as an empty string, so getMessage never returns null.
        if (message == null) message = "";
        this.message = message;
    }

    public enum DayOfWeek {
        /**
         * These indices must stay in the range 0-6 and unique, since they index the repeatDays
         * array.
         */
        SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);
        private final int index;

        private DayOfWeek(int num) {
            index = num;
        }

        int getIndex() {
            return index;
        }
    }
}
