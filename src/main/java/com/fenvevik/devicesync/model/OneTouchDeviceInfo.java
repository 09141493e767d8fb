/*
 * Read-only snapshot of a meter's software version, timestamp, unit, targets keyed by target type,
 * and record count. Only version, unit and targets have getters. The map is returned as stored, so
 * a caller's changes reach this object. The package-private constructor limits creation to the
 * model package.
 */
package com.fenvevik.devicesync.model;

import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.UnitOfMeasure;

import java.util.HashMap;

public class OneTouchDeviceInfo {

    private final String softwareVersion;
    private final long timestamp;
    private final UnitOfMeasure unitOfMeasure;
    private final HashMap<BloodGlucoseTargetType, Integer> bloodGlucoseTargets;
    private final int recordCount;

    OneTouchDeviceInfo(String softwareVersion, long timestamp, UnitOfMeasure unitOfMeasure,
                       HashMap<BloodGlucoseTargetType, Integer> bloodGlucoseTargets, int recordCount) {
        this.softwareVersion = softwareVersion;
        this.timestamp = timestamp;
        this.unitOfMeasure = unitOfMeasure;
        this.bloodGlucoseTargets = bloodGlucoseTargets;
        this.recordCount = recordCount;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public HashMap<BloodGlucoseTargetType, Integer> getBloodGlucoseTargets() {
        return bloodGlucoseTargets;
    }
}
