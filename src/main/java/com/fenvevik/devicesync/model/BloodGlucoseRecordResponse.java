/*
 * Pairs the glucose records returned by a read with the meter's latest sequence number; only the
 * records have a getter.
 */
package com.fenvevik.devicesync.model;

import java.util.List;

public class BloodGlucoseRecordResponse {

    private final List<BloodGlucoseRecord> bloodGlucoseRecords;
    private final int latestSequence;

    public BloodGlucoseRecordResponse(List<BloodGlucoseRecord> bloodGlucoseRecords, int latestSequence) {
        this.bloodGlucoseRecords = bloodGlucoseRecords;
        this.latestSequence = latestSequence;
    }

    public List<BloodGlucoseRecord> getBloodGlucoseRecords() {
        return bloodGlucoseRecords;
    }
}
