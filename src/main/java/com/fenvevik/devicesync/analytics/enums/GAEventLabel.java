/*
 * Lists the GA event labels, each carrying the readable text returned by getEventLabelString.
 */
package com.fenvevik.devicesync.analytics.enums;

public enum GAEventLabel {
    EVENT_DEVICE_MODEL("Device Model"), EVENT_BUNDLE_ID("Bundle Id"), EVENT_OS_VERSION("OS Version"),
    EVENT_CLIENT_NAME("Client Name"), EVENT_MCK_VERSION("MCK Version"), EVENT_DEVICE_OS("Device OS"), UUID("UUID");

    /**
     * Set once per constant; the constant name and the text differ, e.g. EVENT_OS_VERSION carries
     * "OS Version".
     */
    private final String eventLabel;

    GAEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getEventLabelString() {
        return eventLabel;
    }
}
