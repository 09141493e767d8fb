/*
 * Mutable row for one analytics event: a numeric id, the generation instant stored as epoch
 * milliseconds, a label and event data, each of the last three possibly null.
 */
package com.fenvevik.devicesync.database;

public class AnalyticsEventRecord {

    /**
     * An id of 0 is stored as NULL on insert, so the database assigns one.
     */
    private int id;

    private org.threeten.bp.Instant generationTime;

    private String label;

    private String eventData;

    public String getEventData() {
        return eventData;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void setGenerationTime(org.threeten.bp.Instant generationTime) {
        this.generationTime = generationTime;
    }

    public org.threeten.bp.Instant getGenerationTime() {
        return generationTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
