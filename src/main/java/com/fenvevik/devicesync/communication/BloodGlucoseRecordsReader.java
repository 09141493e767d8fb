/*
 * Reads glucose records one command at a time, by index, with next counting from 0. readNext picks
 * the command for the next index. onResponse parses the reply, keeps the records that match and
 * moves next forward, then calls readNext again. Once toRead is reached, an optional clock write
 * is sent, and its reply ends the run through the else branch of onResponse. A failed command ends
 * the run with a failure, or with a partial failure carrying the records already kept.
 */
package com.fenvevik.devicesync.communication;

import android.content.Context;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.command.impl.BulkGlucoseRecordCommand;
import com.fenvevik.devicesync.command.impl.EnhancedGlucoseRecordCommand;
import com.fenvevik.devicesync.command.impl.GlucoseRecordCommand;
import com.fenvevik.devicesync.command.impl.WriteRealTimeClockCommand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.model.BloodGlucoseRecord;
import com.fenvevik.devicesync.model.BloodGlucoseRecordResponse;
import com.fenvevik.devicesync.model.CompletionNotifier;
import com.fenvevik.devicesync.model.OneTouchDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records newer than the caller's sequence number (all when it gives none), newest
 * first: Reflect meters in bulk (a first pass reads only the newest, enhanced, record), others one
 * by one. Records of another test type than the one asked for are left out.
 */
public class BloodGlucoseRecordsReader extends DeviceOperation {

    /**
     * Most records asked for in one bulk command.
     */
    private static final int BULK_SIZE = 10;

    private final RecordCountReader.RecordCount count;
    private final BloodGlucoseTestType testType;
    private final boolean autoClockSync;
    private final int toRead;
    private final List<BloodGlucoseRecord> records = new ArrayList<>();
    /**
     * Index of the next record to request; it counts requests made, not records kept.
     */
    private int next;

    public BloodGlucoseRecordsReader(Context context, CompletionNotifier notifier, OneTouchDevice device,
                                     RecordCountReader.RecordCount count, Integer readingCount,
                                     BloodGlucoseTestType testType, boolean autoClockSync, boolean firstPass,
                                     int anchor) {
        super(context, notifier, device);
        this.count = count;
        this.testType = testType;
        this.autoClockSync = autoClockSync;
        // With no readingCount every stored record is new; otherwise the gap to the latest
        // sequence counts, e.g. latest 120 and readingCount 115 give 5. On a first pass toRead is
        // at most 1. Otherwise it is capped by the stored count, e.g. newer 500 and count 300 give
        // 300. A zero or negative value skips straight to the clock write or to finish.
        final int newer = readingCount == null ? count.getRecordCount() : count.getLatestSequence() - readingCount;
        toRead = firstPass ? Math.min(1, newer) : Math.min(newer, count.getRecordCount());
    }

    @Override
    void start() {
        readNext();
    }

    private void readNext() {
        // Non-Reflect meters get one plain record command per index. Reflect meters get an
        // enhanced command when exactly one record is wanted, and bulk commands otherwise. With
        // toRead 23, the bulk commands start at indexes 0, 10 and 20 and ask for 10, 10 and 3
        // records.
        if (next < toRead) {
            send(!device.getType().isReflectMeter() ? new GlucoseRecordCommand(next)
                    : toRead == 1 ? new EnhancedGlucoseRecordCommand(next)
                    : new BulkGlucoseRecordCommand(next, Math.min(BULK_SIZE, toRead - next)));
        } else if (autoClockSync) {
            // The clock write's reply matches none of the record command types, so onResponse
            // sends it to finish.
            send(new WriteRealTimeClockCommand(System.currentTimeMillis()));
        } else {
            finish();
        }
    }

    @Override
    void onResponse(DeviceCommand command, byte[] payload, OneTouchError error) {
        // A failure on any command, including the closing clock write, ends the run here. With
        // nothing kept it is a plain failure; otherwise the records kept so far go out with the
        // error.
        if (payload == null) {
            if (records.isEmpty()) {
                notifier.notifyFailure(error);
            } else {
                notifier.notifyPartialFailure(error, device,
                        new BloodGlucoseRecordResponse(records, count.getLatestSequence()));
            }
            complete();
            return;
        }
        final List<BloodGlucoseRecord> read = new ArrayList<>();
        if (command instanceof GlucoseRecordCommand) {
            read.add(((GlucoseRecordCommand) command).parseRecord(payload));
            next++;
        } else if (command instanceof EnhancedGlucoseRecordCommand) {
            read.add(((EnhancedGlucoseRecordCommand) command).parseRecord(payload));
            next++;
        } else if (command instanceof BulkGlucoseRecordCommand) {
            read.addAll(((BulkGlucoseRecordCommand) command).parseRecords(payload));
            // Moves forward by the number requested, the same min used in readNext, whatever
            // parseRecords returned.
            next += Math.min(BULK_SIZE, toRead - next);
        } else {
            finish();
            return;
        }
        for (BloodGlucoseRecord record : read) {
            // Null records are dropped; a null testType keeps every test type.
            if (record != null && (testType == null || record.getTestType() == testType)) {
                records.add(record);
            }
        }
        readNext();
    }

    private void finish() {
        // The latest sequence is reported however many records were read or kept.
        notifier.notifySuccessWithData(device, new BloodGlucoseRecordResponse(records, count.getLatestSequence()));
        complete();
    }
}
