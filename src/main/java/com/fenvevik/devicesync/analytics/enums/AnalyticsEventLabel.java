/*
 * Lists the analytics event labels, each carrying readable text returned by getEventLabelString.
 */
package com.fenvevik.devicesync.analytics.enums;

/** Stored by name and read back with valueOf. */
public enum AnalyticsEventLabel {
    /**
     * Because valueOf reads back the constant name, not this text, renaming a constant breaks
     * reading stored values, while the text itself can change freely.
     */
    BG_RECORD_INFO("BG Record Info"), METER_TYPE("Meter Type"), FIRMWARE_VERSION("Firmware Version"),
    BLUETOOTH_MANAGER_STATE("Bluetooth Manager State"), METER_CONNECTION_TIME("Meter Connection Time"),
    METER_DISCONNECTION_TIME("Meter Disconnection Time"), TARGET_RANGES("Target Ranges"),
    TARGET_RANGE_LOW("Target Range Low"), TARGET_RANGE_HIGH("Target Range High"), BEFORE_MEAL_LOW("Before Meal Low"),
    BEFORE_MEAL_HIGH("Before Meal High"), AFTER_MEAL_LOW("After Meal Low"), AFTER_MEAL_HIGH("After Meal High"),
    ERROR("Error"), SERVER_SYNC_TIME("Server Sync Time");

    /**
     * Set once per constant and returned unchanged.
     */
    private final String eventLabel;

    AnalyticsEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getEventLabelString() {
        return eventLabel;
    }
}
