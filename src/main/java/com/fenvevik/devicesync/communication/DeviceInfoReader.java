/*
 * Reads the meter's information through a fixed queue of commands built in the constructor and
 * sent one at a time. Each reply is parsed by command type into the builder, and the next command
 * is polled. When the queue is empty the built info is reported as success. The first failed
 * command ends the whole read with a failure.
 */
package com.fenvevik.devicesync.communication;

import android.content.Context;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.command.deviceinfo.ReadSoftwareRevisionCommand;
import com.fenvevik.devicesync.command.impl.GlucoseRecordCounterCommand;
import com.fenvevik.devicesync.command.impl.ReadTargetRangeCommand;
import com.fenvevik.devicesync.command.impl.RealTimeClockCommand;
import com.fenvevik.devicesync.command.impl.UnitOfMeasureCommand;
import com.fenvevik.devicesync.command.impl.WriteRealTimeClockCommand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.model.CompletionNotifier;
import com.fenvevik.devicesync.model.OneTouchDevice;
import com.fenvevik.devicesync.model.OneTouchDeviceInfoBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;

/** Reads software revision, clock (set first when auto clock sync is on), unit, targets and record count. */
public class DeviceInfoReader extends DeviceOperation {

    /**
     * Commands are sent in the order added, so the clock write, when present, comes just before
     * the clock read.
     */
    private final Queue<DeviceCommand> commands = new ArrayDeque<>();
    private final OneTouchDeviceInfoBuilder info = new OneTouchDeviceInfoBuilder();

    public DeviceInfoReader(Context context, CompletionNotifier notifier, OneTouchDevice device, boolean autoClockSync) {
        super(context, notifier, device);
        commands.add(new ReadSoftwareRevisionCommand());
        if (autoClockSync) {
            // The time is taken when the reader is built, not when the command is sent.
            commands.add(new WriteRealTimeClockCommand(System.currentTimeMillis()));
        }
        commands.add(new RealTimeClockCommand());
        commands.add(new UnitOfMeasureCommand());
        // Reflect meters get one target read per BloodGlucoseTargetType value, others LOW and HIGH
        // only; a non-Reflect meter without clock sync thus gets 6 commands.
        for (BloodGlucoseTargetType type : device.getType().isReflectMeter() ? BloodGlucoseTargetType.values()
                : new BloodGlucoseTargetType[]{BloodGlucoseTargetType.LOW, BloodGlucoseTargetType.HIGH}) {
            commands.add(new ReadTargetRangeCommand(type));
        }
        commands.add(new GlucoseRecordCounterCommand());
    }

    @Override
    void start() {
        send(commands.poll());
    }

    @Override
    void onResponse(DeviceCommand command, byte[] payload, OneTouchError error) {
        if (payload == null) {
            notifier.notifyFailure(error);
            complete();
            return;
        }
        if (command instanceof ReadSoftwareRevisionCommand) {
            // The revision payload is taken as UTF-8 text.
            info.setSoftwareVersion(new String(payload, StandardCharsets.UTF_8));
        } else if (command instanceof RealTimeClockCommand) {
            info.setTimestamp(((RealTimeClockCommand) command).parseClock(payload));
        } else if (command instanceof UnitOfMeasureCommand) {
            info.setUnitOfMeasure(((UnitOfMeasureCommand) command).parseUnitOfMeasure(payload));
        } else if (command instanceof ReadTargetRangeCommand) {
            final ReadTargetRangeCommand target = (ReadTargetRangeCommand) command;
            // The raw target value is stored under the target type of the command that read it.
            info.putBloodGlucoseTarget(target.getTargetType(), target.parseTargetValue(payload).getRawValue());
        } else if (command instanceof GlucoseRecordCounterCommand) {
            info.setRecordCount(((GlucoseRecordCounterCommand) command).parseCounter(payload));
        }
        // Replies that match no branch above, such as the clock write, just move the queue on.
        if (commands.isEmpty()) {
            notifier.notifySuccessWithData(device, info.build());
            complete();
        } else {
            send(commands.poll());
        }
    }
}
