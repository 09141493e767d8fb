package com.fenvevik.devicesync.command.impl;

import java.util.Arrays;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.util.ByteUtil;

/**
 * The command used to get the die ID.
 */
public class DieIdCommand extends DeviceCommand {

    /**
     * The DieIdCommand constructor.
     */
    public DieIdCommand () {
        super();

        setResponse(new byte[]{ 0x04, (byte) 0xE6, 0x02, 0x08 }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_DIE_ID;
    }

    /**
     * Parse the die ID from the payload.
     *
     * @param payload
     *            The die ID payload.
     * @return The die ID.
     */
    public String parseDieId (byte[] payload) {
        StringBuilder sb = new StringBuilder();
        int start = 0;

        while (start < payload.length) {
            int charInt = ByteUtil.bytesToInt(Arrays.copyOfRange(payload, start, start + 2), true);

            sb.append((char) charInt);
            start += 2;
        }

        return sb.toString().trim();
    }
}
