/*
 * Sets the meter's clock with one command and reports success or failure to the notifier before
 * completing.
 */
package com.fenvevik.devicesync.communication;

import android.content.Context;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.command.impl.WriteRealTimeClockCommand;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.model.CompletionNotifier;
import com.fenvevik.devicesync.model.OneTouchDevice;

/** Sets the meter's clock. */
public class ClockWriter extends DeviceOperation {

    /**
     * Passed as-is to the clock write command.
     */
    private final Long clockTime;

    public ClockWriter(Context context, CompletionNotifier notifier, OneTouchDevice device, Long clockTime) {
        super(context, notifier, device);
        this.clockTime = clockTime;
    }

    @Override
    void start() {
        send(new WriteRealTimeClockCommand(clockTime));
    }

    @Override
    void onResponse(DeviceCommand command, byte[] payload, OneTouchError error) {
        // A payload means the meter accepted the write; without one, the error from
        // DeviceOperation is reported.
        if (payload != null) {
            notifier.notifySuccess(device);
        } else {
            notifier.notifyFailure(error);
        }
        complete();
    }
}
