package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.util.TimeUtil;

/**
 * The command used to write the real time clock.
 */
public class WriteRealTimeClockCommand extends DeviceCommand {

    /**
     * The WriteRealTimeClockCommand constructor.
     *
     * @param time
     *            The time in UTC millis since epoch.
     */
    public WriteRealTimeClockCommand (long time) {
        super();

        long devTime = TimeUtil.fromDeviceSeconds(time);

        setResponse(new byte[]{ 0x04, 0x20, 0x01, (byte) devTime, (byte) (devTime >> 8), (byte) (devTime >> 16),
                (byte) (devTime >> 24) }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.WRITE_REAL_TIME_CLOCK;
    }
}
