/*
 * Collects software version, timestamp, unit of measure, record count and per-type glucose
 * targets, then passes them to the OneTouchDeviceInfo constructor in build.
 */
package com.fenvevik.devicesync.model;

import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.UnitOfMeasure;

import java.util.HashMap;

/**
 * <p>
 * A builder used to create a {@link OneTouchDeviceInfo}.
 *
 */
public final class OneTouchDeviceInfoBuilder {

    /**
     * The map is created once per builder, and build hands over this same instance rather than a
     * copy made here, so targets put after a build act on the map given to that earlier build
     * call.
     */
    private HashMap<BloodGlucoseTargetType, Integer> bloodGlucoseTargets = new HashMap<>();
    private int recordCount = 0;
    private String softwareVersion = null;
    private long timestamp = 0;
    private UnitOfMeasure unitOfMeasure = null;

    public OneTouchDeviceInfo build() {
        return new OneTouchDeviceInfo(softwareVersion, timestamp, unitOfMeasure, bloodGlucoseTargets, recordCount);
    }

    public OneTouchDeviceInfoBuilder setRecordCount(int recordCount) {
        this.recordCount = recordCount;
        return this;
    }

    public OneTouchDeviceInfoBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Putting a second target for the same type replaces the first; putting 70 and then 80 for one
     * type leaves 80.
     */
    public OneTouchDeviceInfoBuilder putBloodGlucoseTarget(BloodGlucoseTargetType targetType, Integer target) {
        this.bloodGlucoseTargets.put(targetType, target);
        return this;
    }

    public OneTouchDeviceInfoBuilder setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
        return this;
    }

    public OneTouchDeviceInfoBuilder setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
        return this;
    }
}
