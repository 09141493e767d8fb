/*
 * Collects the fields of a glucose reading through chained setters, each returning this builder,
 * and hands them in one call to the package-private BloodGlucoseRecord constructor. Setters may
 * come in any order, and a later call overwrites an earlier one.
 */
package com.fenvevik.devicesync.model;

import com.fenvevik.devicesync.enumeration.BloodGlucoseCommentType;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.MealTag;
import com.fenvevik.devicesync.enumeration.MeterErrorType;

/**
 * <p>
 * A builder used to create a {@link BloodGlucoseRecord}.
 *
 */
public final class BloodGlucoseRecordBuilder {

    /**
     * Integer.MIN_VALUE marks anchor and battery level as not set; BloodGlucoseRecord documents
     * this value for a missing battery level.
     */
    private int anchor = Integer.MIN_VALUE;
    private int batteryLevel = Integer.MIN_VALUE;
    /**
     * These enum fields default to null, but BloodGlucoseRecord.writeToParcel calls ordinal() on
     * test type, meal tag, comment and device error, so all four must be set before a record is
     * parcelled.
     */
    private BloodGlucoseCommentType comment = null;
    private long date = 0;
    private MeterErrorType deviceError = null;
    private boolean corrupted = false;
    private MealTag mealTag = null;
    private BloodGlucoseTestType testType = null;
    private BloodGlucoseValue value = null;
    private byte eventTagMask = 0;

    /**
     * Each call makes a new record from the current values and leaves the builder unchanged, so
     * the builder can be reused.
     */
    public BloodGlucoseRecord build() {
        return new BloodGlucoseRecord(value, date, testType, mealTag, comment, batteryLevel, deviceError, corrupted, anchor, eventTagMask);
    }

    public BloodGlucoseRecordBuilder setEventTagMask(byte mask) {
        this.eventTagMask = mask;
        return this;
    }

    public BloodGlucoseRecordBuilder setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public BloodGlucoseRecordBuilder setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        return this;
    }

    public BloodGlucoseRecordBuilder setComment(BloodGlucoseCommentType comment) {
        this.comment = comment;
        return this;
    }

    public BloodGlucoseRecordBuilder setDate(long date) {
        this.date = date;
        return this;
    }

    public BloodGlucoseRecordBuilder setDeviceError(MeterErrorType deviceError) {
        this.deviceError = deviceError;
        return this;
    }

    public BloodGlucoseRecordBuilder setCorrupted(boolean corrupted) {
        this.corrupted = corrupted;
        return this;
    }

    public BloodGlucoseRecordBuilder setMealTag(MealTag mealTag) {
        this.mealTag = mealTag;
        return this;
    }

    public BloodGlucoseRecordBuilder setTestType(BloodGlucoseTestType testType) {
        this.testType = testType;
        return this;
    }

    public BloodGlucoseRecordBuilder setValue(BloodGlucoseValue value) {
        this.value = value;
        return this;
    }

}
