package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.enumeration.UnitOfMeasure;
import com.fenvevik.devicesync.util.ByteUtil;

/**
 * The command used to get the unit of measure.
 */
public class UnitOfMeasureCommand extends DeviceCommand {

    /**
     * The UnitOfMeasureCommand constructor.
     */
    public UnitOfMeasureCommand () {
        super();

        setResponse(new byte[]{ 0x04, 0x09, 0x02, 0x02 }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_UNIT_OF_MEASURE;
    }

    /**
     * Parse the unit of measure from the payload.
     *
     * @param payload
     *            The unit of measure payload.
     * @return The unit of measure (mg/dL, mmol/L).
     */
    public UnitOfMeasure parseUnitOfMeasure (byte[] payload) {
        UnitOfMeasure unitOfMeasure = null;
        int responseInt = ByteUtil.bytesToIntBigEndian(payload);

        if (responseInt == 0) {
            unitOfMeasure = UnitOfMeasure.MGDL;
        }
        else if (responseInt == 1) {
            unitOfMeasure = UnitOfMeasure.MMOLL;
        }

        return unitOfMeasure;
    }

}
