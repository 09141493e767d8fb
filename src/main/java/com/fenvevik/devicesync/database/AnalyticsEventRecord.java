package com.fenvevik.devicesync.database;

public class AnalyticsEventRecord {

    private int id;

    private m.d.a.e_2 generationTime;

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

    public void setGenerationTime(m.d.a.e_2 generationTime) {
        this.generationTime = generationTime;
    }

    public m.d.a.e_2 getGenerationTime() {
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
