package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.util.ByteUtil;

/**
 * The command used to get the tests count.
 */
public class TestCounterCommand extends DeviceCommand {

    /**
     * The TestCounterCommand constructor.
     */
    public TestCounterCommand () {
        super();

        setResponse(new byte[]{ 0x04, 0x0A, 0x02, 0x06 }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_TEST_COUNTER;
    }

    /**
     * Parse the tests count from the payload.
     *
     * @param payload
     *            The tests count payload.
     * @return The tests count.
     */
    public int parseTestCounter (byte[] payload) {
        return ByteUtil.bytesToIntBigEndian(payload);
    }

}
