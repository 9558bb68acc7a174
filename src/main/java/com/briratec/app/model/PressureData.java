/*
 * PressureData is an immutable pair of a timestamp and a pressure reading, both set once in the
 * constructor.
 */
package com.briratec.app.model;

public class PressureData {

    private final long timestamp;
    private final double pressure;

    public PressureData(long timestamp, double pressure) {

        this.timestamp = timestamp;
        this.pressure = pressure;

    }

    public long getTimestamp() {

        return this.timestamp;

    }

    public double getPressure() {

        return this.pressure;

    }

}
