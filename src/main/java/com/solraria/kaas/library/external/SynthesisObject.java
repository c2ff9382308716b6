package com.solraria.kaas.library.external;

/**
 * One value of a vehicle data item: a Float, Long, Integer, String, Boolean or List of Float, with
 * its time (ms), unit and error code (0 when valid).
 */
public class SynthesisObject {
    private final Object value;
    private final long timestamp;
    private final String unit;
    private final int error;

    public SynthesisObject(Object value, long timestamp, String unit, int error) {
        this.value = value;
        this.timestamp = timestamp;
        this.unit = unit;
        this.error = error;
    }

    public Object getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUnit() {
        return unit;
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{value=" + value + ", timestamp=" + timestamp + ", unit=" + unit + ", error=" + error + "}";
    }
}
