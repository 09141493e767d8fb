/*
 * Mutable holder for one decoded reading, a float value and a long timestamp that stay 0 until
 * their setters run; BleSyncListener receives lists of these grouped under integer keys.
 */
package com.fenbedex.fenbedex.background.sync.decode;

public final class SensorReading {

    private float value;
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }

    public void setLabel(String label) {

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
