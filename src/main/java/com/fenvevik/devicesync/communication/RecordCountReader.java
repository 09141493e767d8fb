/*
 * Sends two commands in turn: first the glucose record counter, whose parsed count is held in a
 * field, then the test counter, whose value becomes the latest sequence. When both succeed, the
 * notifier receives a RecordCount for the device. A response without a payload reports its error
 * and ends the operation, so the test counter is never sent after a failed first command.
 */
package com.fenvevik.devicesync.communication;

import android.content.Context;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.command.impl.GlucoseRecordCounterCommand;
import com.fenvevik.devicesync.command.impl.TestCounterCommand;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.model.CompletionNotifier;
import com.fenvevik.devicesync.model.OneTouchDevice;

/** Reads how many records the meter holds and the sequence number (test count) of the newest. */
public class RecordCountReader extends DeviceOperation {

    public static class RecordCount {
        private final int recordCount;
        private final int latestSequence;

        RecordCount(int recordCount, int latestSequence) {
            this.recordCount = recordCount;
            this.latestSequence = latestSequence;
        }

        public int getRecordCount() {
            return recordCount;
        }

        public int getLatestSequence() {
            return latestSequence;
        }
    }

    /**
     * Carries the first command's result over to the second response.
     */
    private int recordCount;

    public RecordCountReader(Context context, CompletionNotifier notifier, OneTouchDevice device) {
        super(context, notifier, device);
    }

    @Override
    void start() {
        send(new GlucoseRecordCounterCommand());
    }

    @Override
    void onResponse(DeviceCommand command, byte[] payload, OneTouchError error) {
        // A null payload means the command failed, whichever of the two it was.
        if (payload == null) {
            notifier.notifyFailure(error);
            complete();
        } else if (command instanceof GlucoseRecordCounterCommand) {
            recordCount = ((GlucoseRecordCounterCommand) command).parseCounter(payload);
            send(new TestCounterCommand());
        } else {
            notifier.notifySuccessWithData(device,
                    new RecordCount(recordCount, ((TestCounterCommand) command).parseTestCounter(payload)));
            complete();
        }
    }
}
