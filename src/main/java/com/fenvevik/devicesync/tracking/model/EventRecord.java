/*
 * Gson model for one analytics event: label, category and action strings, an optional ReadingData
 * payload, a timestamp string and a uuid, each written under its SerializedName key. Fields are
 * filled only through setters and read by Gson reflection, as the class has no getters.
 */
package com.fenvevik.devicesync.tracking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventRecord {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("action")
    private String action;
    @Expose
    @SerializedName("data")
    private ReadingData data;
    @Expose
    @SerializedName("timestamp")
    private String timestamp;
    @Expose
    @SerializedName("uuid")
    private String uuid;

    public void setData(ReadingData data) {
        this.data = data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
