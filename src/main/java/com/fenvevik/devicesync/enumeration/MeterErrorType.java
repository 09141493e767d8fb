package com.fenvevik.devicesync.enumeration;

public enum MeterErrorType {
    NO_ERROR(0x00),

    BATTERY_LOW(0x01),

    SENSOR_MALFUNCTION(0x02),

    STRIP_UNDER_FILL(0x03),

    STRIP_INSERTION_ERROR(0x04),

    HIGH_GLUCOSE(0x05),

    LOW_GLUCOSE(0x06),

    HIGH_TEMPERATURE(0x07),

    LOW_TEMPERATURE(0x08);

    private int value;

    MeterErrorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Finds whether this MeterErrorType is a Warning or Error.
     *
     * @return true if the error type is a warning
     */
    public boolean isWarning() {
        // True for every type except NO_ERROR, HIGH_GLUCOSE and LOW_GLUCOSE. For example,
        // BATTERY_LOW and STRIP_UNDER_FILL both count as warnings.
        return value != NO_ERROR.getValue()
                && value != HIGH_GLUCOSE.getValue()
                && value != LOW_GLUCOSE.getValue();
    }

}
