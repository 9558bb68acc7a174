/*
 * Holds one logged value with its timestamp in epoch seconds and its journal type, built either
 * from a JSON object or from raw values. Only the value can change after construction.
 */
package com.briratec.app.android.features.journal;

import org.json.JSONException;
import org.json.JSONObject;

class LogEntry {
    private long epochSeconds;
    private int value;
    private JournalType type;

    /**
     * Throws JSONException when the text is not an object or lacks a numeric timestamp or value.
     */
    LogEntry(String jsonString, JournalType type) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        epochSeconds = jsonObject.getLong("timestamp");
        value = jsonObject.getInt("value");
        this.type = type;
    }

    LogEntry(long epochSeconds, int value, JournalType type) {
        this.epochSeconds = epochSeconds;
        this.value = value;
        this.type = type;
    }

    long getEpochSeconds() {
        return epochSeconds;
    }

    int getValue() {
        return value;
    }

    void setValue(int newValue) {
        value = newValue;
    }

    JournalType getType() {
        return type;
    }
}
