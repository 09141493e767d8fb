package com.fenvevik.devicesync.command.impl;

import java.util.Calendar;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.util.ByteUtil;
import com.fenvevik.devicesync.util.TimeUtil;

/**
 * The command used to get the real time clock.
 */
public class RealTimeClockCommand extends DeviceCommand {

    /**
     * The RealTimeClockCommand constructor.
     */
    public RealTimeClockCommand () {
        super();

        setResponse(new byte[]{ 0x04, 0x20, 0x02 }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_REAL_TIME_CLOCK;
    }

    /**
     * Parse the clock from the payload.
     *
     * @param payload
     *            The clock payload.
     * @return The date/time (millis since epoch).
     */
    public Long parseClock (byte[] payload) {
        long utcTime;

        if (hasTimestamp(payload)) {
            int devTime = ByteUtil.bytesToIntBigEndian(payload);
            utcTime = TimeUtil.deviceSecondsToMillis(devTime);
        }
        else {
            Calendar thisCal = Calendar.getInstance();
            thisCal.clear();
            utcTime = thisCal.getTimeInMillis();
        }

        return utcTime;
    }

    /**
     * Determine if the payload has a timestamp.
     *
     * @param payload
     *            The clock payload.
     * @return A flag indicating yes or no.
     */
    public boolean hasTimestamp (byte[] payload) {
        return payload.length == 4;
    }
}
