/*
 * Writes one target value for one target type through a single command built at construction and
 * sent by start(). On success the parsed response goes to the notifier; on a null payload the
 * error does. complete() ends the operation either way.
 */
package com.fenvevik.devicesync.communication;

import android.content.Context;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.command.impl.WriteTargetRangeCommand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.model.CompletionNotifier;
import com.fenvevik.devicesync.model.OneTouchDevice;

/** Writes one glucose target (a secure command: premium mode is enabled first). */
public class TargetRangeWriter extends DeviceOperation {

    private final WriteTargetRangeCommand command;

    public TargetRangeWriter(Context context, CompletionNotifier notifier, OneTouchDevice device,
                             BloodGlucoseTargetType targetType, Integer targetValue) {
        super(context, notifier, device);
        command = new WriteTargetRangeCommand(targetType, targetValue);
    }

    @Override
    void start() {
        send(command);
    }

    @Override
    void onResponse(DeviceCommand done, byte[] payload, OneTouchError error) {
        if (payload != null) {
            // Parses with the stored command rather than the done argument, since this operation
            // sends only that one command.
            notifier.notifySuccessWithData(device, command.parseResponse(payload));
        } else {
            notifier.notifyFailure(error);
        }
        complete();
    }
}
