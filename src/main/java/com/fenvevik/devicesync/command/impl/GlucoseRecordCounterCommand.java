package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.util.ByteUtil;

/**
 * The command used to get the glucose record counter.
 */
public class GlucoseRecordCounterCommand extends DeviceCommand {

    /**
     * The GlucoseRecordCounterCommand constructor.
     */
    public GlucoseRecordCounterCommand () {
        super();

        setResponse(new byte[]{ 0x04, 0x27, 0x00 }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_GLUCOSE_RECORD_COUNTER;
    }

    /**
     * Parse the glucose record count from the payload.
     *
     * @param payload
     *            The record count payload.
     * @return The record count.
     */
    public int parseCounter (byte[] payload) {
        return ByteUtil.bytesToIntBigEndian(payload);
    }

}
