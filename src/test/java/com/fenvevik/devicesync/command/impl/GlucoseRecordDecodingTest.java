/*
 * Checks how the single, bulk and enhanced glucose-record commands turn raw meter bytes into
 * records, and how the unit-of-measure command reads its flag. A helper builds a single-record
 * payload byte by byte, while the bulk test lays out two 14-byte records by hand. Dates arrive as
 * seconds from a fixed base and come back as epoch milliseconds.
 */
package com.fenvevik.devicesync.command.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvevik.devicesync.enumeration.MealTag;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.enumeration.UnitOfMeasure;
import com.fenvevik.devicesync.model.BloodGlucoseRecord;

import org.junit.Test;

import java.util.List;

public class GlucoseRecordDecodingTest {

    /**
     * Epoch milliseconds of the base the meter's second counter starts from; a record's date is
     * this plus its seconds times 1000.
     */
    private static final long Y2000 = 946684800000L;

    /** Verio record: u32 LE seconds since 2000, u16 LE mg/dL, test type, meal tag, comment, integrity[, error]. */
    private static byte[] verio(long seconds, int mgdl, int meal, int integrity, int... error) {
        // Ten bytes, or eleven when an error byte is given; bytes 6 and 8 stay zero.
        byte[] r = new byte[10 + error.length];
        // Little-endian: byte i holds bits 8i to 8i+7, so the lowest byte of seconds goes first.
        for (int i = 0; i < 4; i++) r[i] = (byte) (seconds >> (8 * i));
        r[4] = (byte) mgdl;
        r[5] = (byte) (mgdl >> 8);
        r[7] = (byte) meal;
        r[9] = (byte) integrity;
        if (error.length > 0) r[10] = (byte) error[0];
        return r;
    }

    @Test
    public void verioRecordGivesDateValueMealAndCorruption() {
        BloodGlucoseRecord record = new GlucoseRecordCommand(5).parseRecord(verio(700000000L, 300, 1, 0));
        // 700000000 s becomes 700000000000 ms added to the base.
        assertEquals(Y2000 + 700000000000L, record.getDate());
        assertEquals(300, record.getValue());
        assertEquals(MealTag.PRE_MEAL, record.getMealTag());
        // The anchor given to the command's constructor is copied onto the record.
        assertEquals(5, record.getAnchor());
        assertFalse(record.isCorrupted());

        // An integrity byte of 1 marks the record corrupted.
        assertTrue(new GlucoseRecordCommand(0).parseRecord(verio(1, 90, 0, 1)).isCorrupted());
        // With the trailing error byte set, the value is reported as -1 instead of 90.
        assertEquals(-1, new GlucoseRecordCommand(0).parseRecord(verio(1, 90, 0, 0, 1)).getValue());
        // Meal tag 9 gives no record at all.
        assertNull(new GlucoseRecordCommand(0).parseRecord(verio(1, 90, 9, 0)));
        // A first byte of 1 reads as mmol/L and 0 as mg/dL.
        assertEquals(UnitOfMeasure.MMOLL, new UnitOfMeasureCommand().parseUnitOfMeasure(new byte[]{1, 0, 0, 0}));
        assertEquals(UnitOfMeasure.MGDL, new UnitOfMeasureCommand().parseUnitOfMeasure(new byte[]{0, 0, 0, 0}));
    }

    @Test
    public void reflectBulkRecordsDropErrorsWithoutValue() {
        // Two records of 14 bytes each: time from offset 2, value at offset 6 and flag at offset
        // 13, the same layout the meter in VerioSyncTest sends.
        byte[] payload = new byte[28];
        payload[2] = 0x10;             // record 1: 16 s after 2000, 120 mg/dL, corrupt
        payload[6] = 120;
        payload[13] = 1;
        payload[14 + 13] = 2;          // record 2: error flag and no value
        List<BloodGlucoseRecord> records = new BulkGlucoseRecordCommand(0, 2).parseRecords(payload);
        // Record 2 has flag 2 and value 0 and is dropped, so only one record comes back.
        assertEquals(1, records.size());
        assertEquals(Y2000 + 16000, records.get(0).getDate());
        assertEquals(120, records.get(0).getValue());
        assertTrue(records.get(0).isCorrupted());

        EnhancedGlucoseRecordCommand enhanced = new EnhancedGlucoseRecordCommand(0);
        enhanced.setDeviceType(OneTouchDeviceType.VERIO_REFLECT);
        // Fifteen zero bytes, with the enhanced layout chosen by the device type set above, give
        // no record.
        assertNull(enhanced.parseRecord(new byte[15]));
    }
}
