/*
 * Gson payload attached to an EventRecord, holding the reading or settings detail an event
 * carries: a glucose value and unit, overall and meal-related target limits, tags, test type,
 * reading time, battery level and an error record. Fields are set one by one and serialized under
 * SerializedName keys, several of which differ from the field names.
 */
package com.fenvevik.devicesync.tracking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadingData {

    /**
     * Typed Object, so Gson writes it according to the runtime class of what is stored, such as a
     * number, string or nested object.
     */
    @Expose
    @SerializedName("value")
    private Object value;
    /**
     * Written as bgValue in JSON, not under the field name.
     */
    @Expose
    @SerializedName("bgValue")
    private Integer bloodGlucoseValue;
    @Expose
    @SerializedName("unitOfMeasure")
    private String unitOfMeasure;
    /**
     * lowLimit and highLimit go out under the short keys low and high.
     */
    @Expose
    @SerializedName("low")
    private Integer lowLimit;
    @Expose
    @SerializedName("high")
    private Integer highLimit;
    @Expose
    @SerializedName("beforeMealLow")
    private Integer beforeMealLow;
    @Expose
    @SerializedName("beforeMealHigh")
    private Integer beforeMealHigh;
    @Expose
    @SerializedName("afterMealLow")
    private Integer afterMealLow;
    @Expose
    @SerializedName("afterMealHigh")
    private Integer afterMealHigh;
    @Expose
    @SerializedName("commentType")
    private String commentType;
    /**
     * Plural field, singular JSON key eventTag; it stays null unless setEventTags is called, and
     * Gson by default leaves null fields out of the output.
     */
    @Expose
    @SerializedName("eventTag")
    private List<String> eventTags = null;
    @Expose
    @SerializedName("testType")
    private String testType;
    @Expose
    @SerializedName("readingTime")
    private String readingTime;
    @Expose
    @SerializedName("batteryLevel")
    private Integer batteryLevel;
    @Expose
    @SerializedName("mealTag")
    private String mealTag;
    @Expose
    @SerializedName("errorRecord")
    private String errorRecord;

    /**
     * The only getter, so value is the one field callers can read back before serialization.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setEventTags(List<String> eventTags) {
        this.eventTags = eventTags;
    }

    public void setBloodGlucoseValue(Integer bloodGlucoseValue) {
        this.bloodGlucoseValue = bloodGlucoseValue;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setAfterMealHigh(Integer afterMealHigh) {
        this.afterMealHigh = afterMealHigh;
    }

    public void setHighLimit(Integer highLimit) {
        this.highLimit = highLimit;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public void setAfterMealLow(Integer afterMealLow) {
        this.afterMealLow = afterMealLow;
    }

    public void setLowLimit(Integer lowLimit) {
        this.lowLimit = lowLimit;
    }

    public void setMealTag(String mealTag) {
        this.mealTag = mealTag;
    }

    public void setErrorRecord(String errorRecord) {
        this.errorRecord = errorRecord;
    }

    public void setBeforeMealHigh(Integer beforeMealHigh) {
        this.beforeMealHigh = beforeMealHigh;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setReadingTime(String readingTime) {
        this.readingTime = readingTime;
    }

    public void setBeforeMealLow(Integer beforeMealLow) {
        this.beforeMealLow = beforeMealLow;
    }
}
