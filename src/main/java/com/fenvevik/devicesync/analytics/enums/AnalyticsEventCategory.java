/*
 * Lists the analytics event categories, each carrying the readable text returned by
 * getEventCategoryString.
 */
package com.fenvevik.devicesync.analytics.enums;

public enum AnalyticsEventCategory {
    BLOOD_GLUCOSE("Blood Glucose"), METER_INFO("Meter Info"), BLUETOOTH("Bluetooth");

    /**
     * Set once per constant and never changed.
     */
    private final String eventCategory;

    AnalyticsEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public String getEventCategoryString() {
        return eventCategory;
    }
}
