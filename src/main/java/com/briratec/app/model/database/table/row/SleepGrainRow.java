/*
 * Mutable data holder, extending Row, for one record keyed by a session id and a grain index,
 * carrying an int sleep type code and a minute count; with only the implicit no-arg constructor,
 * every field starts at zero until its setter is called.
 */
package com.briratec.app.model.database.table.row;

public class SleepGrainRow extends Row {
    private long sessionId;
    private int grainIndex;
    private int sleepType;
    private int minutes;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getGrainIndex() {
        return grainIndex;
    }

    public void setGrainIndex(int grainIndex) {
        this.grainIndex = grainIndex;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
