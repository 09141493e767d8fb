/*
 * Builds a request that writes one glucose target value. The request is only built in
 * setDeviceType, because the subtype byte depends on the meter model, so getResponse is null until
 * then. The request is always stored as secure. parseResponse reads the meter's reply payload as
 * an integer.
 */
package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.util.ByteUtil;

/**
 * The command used to write target range.
 */
public class WriteTargetRangeCommand extends DeviceCommand {

    private final BloodGlucoseTargetType targetType;

    /**
     * Stored whole, but only its four low bytes go into the request.
     */
    private final int value;

    /**
     * The WriteTargetRangeCommand constructor.
     *
     * @param targetType
     *            The blood glucose target type.
     * @param targetValue
     *            The target value.
     */
    public WriteTargetRangeCommand (BloodGlucoseTargetType targetType, int targetValue) {
        super();

        this.targetType = targetType;
        this.value = targetValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#setDeviceType(com.
     * fenvevik.devicesync.enumeration.OneTouchDeviceType)
     */
    @Override
    public void setDeviceType (OneTouchDeviceType deviceType) {
        super.setDeviceType(deviceType);

        // Byte 3 is a placeholder that the switch overwrites. Bytes 4-7 hold the value low byte
        // first, so 180 (0xB4) becomes 0xB4, 0x00, 0x00, 0x00.
        byte[] responsePacketPayload = new byte[]{ 0x03, 0x0A, (byte) 0x01, 0x00, (byte) (this.value & 0xFF),
                (byte) ((this.value >> 8) & 0xFF), (byte) ((this.value >> 16) & 0xFF),
                (byte) ((this.value >> 24) & 0xFF) };

        switch (this.targetType) {
            case LOW:
                // Flex meters have no case of their own here and take the default of 7.
                switch (deviceType) {
                    case SELECT_PLUS_FLEX:
                        responsePacketPayload[3] = (byte) 9;
                        break;
                    case ULTRA_PLUS_REFLECT:
                    case VERIO_REFLECT:
                        responsePacketPayload[3] = (byte) 11;
                        break;
                    default:
                        responsePacketPayload[3] = (byte) 7;
                        break;
                }

                break;
            case HIGH:
                // Follows the same pattern as LOW: 10 for SELECT_PLUS_FLEX, 12 for the Reflect
                // models and 8 for every other meter.
                switch (deviceType) {
                    case SELECT_PLUS_FLEX:
                        responsePacketPayload[3] = (byte) 10;
                        break;
                    case ULTRA_PLUS_REFLECT:
                    case VERIO_REFLECT:
                        responsePacketPayload[3] = (byte) 12;
                        break;
                    default:
                        responsePacketPayload[3] = (byte) 8;
                        break;
                }

                break;
            // The meal targets use 13 to 16 whatever the meter. A null device type only matters
            // for LOW and HIGH, where switching on it throws NullPointerException.
            case BEFORE_MEAL_LOW:
                responsePacketPayload[3] = (byte) 13;
                break;
            case BEFORE_MEAL_HIGH:
                responsePacketPayload[3] = (byte) 14;
                break;
            case AFTER_MEAL_LOW:
                responsePacketPayload[3] = (byte) 15;
                break;
            case AFTER_MEAL_HIGH:
                responsePacketPayload[3] = (byte) 16;
                break;
        }

        // The request is rebuilt and replaced on every setDeviceType call, always with the secure
        // flag set.
        setResponse(responsePacketPayload, true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.WRITE_TARGET_RANGE;
    }

    /**
     * Parse the response from the payload.
     *
     * @param payload
     *            The response payload.
     * @return The response.
     */
    public int parseResponse (byte[] payload) {
        // Reads the whole payload as one integer.
        return ByteUtil.bytesToIntBigEndian(payload);
    }

}
