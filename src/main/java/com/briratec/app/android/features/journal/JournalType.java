/*
 * Lists the journal types, each with a lowercase key and the minimum and maximum values for its
 * entries. getTypeFromValue maps a key back to its constant.
 */
package com.briratec.app.android.features.journal;

public enum JournalType {
    PAIN("pain", 0, 10),
    ANXIETY("anxiety", 0, 10),
    SLEEP("sleep", 1, 5);

    private final String value;
    private final int minValue;
    private final int maxValue;

    private JournalType(String value, int minValue, int maxValue) {
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public final String getValue() {
        return value;
    }

    public final int getMinValue() {
        return minValue;
    }

    public final int getMaxValue() {
        return maxValue;
    }

    /**
     * Matches case-insensitively and returns the first hit, so "Sleep" gives SLEEP. An unknown or
     * null string gives null.
     */
    public static JournalType getTypeFromValue(String value) {
        JournalType matchingJournalType = null;
        for (JournalType type : JournalType.values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                matchingJournalType = type;
                break;
            }
        }
        return matchingJournalType;
    }
}
