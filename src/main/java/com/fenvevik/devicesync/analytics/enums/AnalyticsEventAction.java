/*
 * Lists the analytics event actions, each tied to the readable text that getEventActionString
 * returns for it.
 */
package com.fenvevik.devicesync.analytics.enums;

public enum AnalyticsEventAction {
    BG_RECORD_SYNCED("BG Record Synced"), METER_PAIRED("Meter Paired"),
    FIRMWARE_VERSION_RECEIVED("Firmware Version Received"),
    BLUETOOTH_MANAGER_STATE_UPDATED("Bluetooth Manager State Updated"), METER_CONNECTED("Meter Connected"),
    METER_DISCONNECTED("Meter Disconnected"), TARGET_RANGE_RECEIVED("Target Range Received"),
    TARGET_RANGE_UPDATED("Target Range Updated"), METER_CONNECTION_ERROR_OCCURRED("Meter Connection Error Occurred"),
    SERVER_SYNC("Server Sync");

    /**
     * The readable text given with the constant, returned unchanged.
     */
    private final String eventAction;

    AnalyticsEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public String getEventActionString() {
        return eventAction;
    }
}
