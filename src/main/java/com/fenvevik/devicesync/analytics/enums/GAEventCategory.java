/*
 * Lists the two GA event categories, each carrying its readable text.
 */
package com.fenvevik.devicesync.analytics.enums;

public enum GAEventCategory {
    APP_INFO("App Info"), DEVICE_INFO("Device Info");

    /**
     * Returned unchanged by getEventCategoryString.
     */
    private final String eventCategory;

    GAEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public String getEventCategoryString() {
        return eventCategory;
    }
}
