/*
 * Builds a request to read one glucose target value and decodes the reply. No request exists until
 * setDeviceType runs, because the subtype byte and the secure flag depend on both the target type
 * and the meter model, so getResponse returns null before then. parseTargetValue turns the whole
 * reply payload into a BloodGlucoseValue.
 */
package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.model.BloodGlucoseValue;
import com.fenvevik.devicesync.util.ByteUtil;

/**
 * The command used to read target range.
 */
public class ReadTargetRangeCommand extends DeviceCommand {

    private final BloodGlucoseTargetType targetType;

    /**
     * Holds the same value as the inherited deviceType; the switch below reads it.
     */
    private OneTouchDeviceType currentDeviceType;

    /**
     * The ReadTargetRangeCommand constructor.
     *
     * @param targetType
     *            The blood glucose target type.
     */
    public ReadTargetRangeCommand (BloodGlucoseTargetType targetType) {
        super();

        this.targetType = targetType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#setDeviceType(com.
     * fenvevik.devicesync.enumeration.OneTouchDeviceType)
     */
    @Override
    public void setDeviceType (OneTouchDeviceType deviceType) {
        this.currentDeviceType = deviceType;

        super.setDeviceType(deviceType);

        int subtype = 0;
        boolean secure = false;

        // The subtype for LOW and HIGH depends on the meter, while the four meal targets use 13 to
        // 16 on every meter. Switching on a null target type throws NullPointerException, and so
        // does a null device type for LOW and HIGH.
        switch (this.targetType) {
            case LOW:
                switch (this.currentDeviceType) {
                    case ULTRA_PLUS_FLEX:
                    case VERIO_FLEX:
                        // Only the Flex models, and only for LOW or HIGH, make the request secure.
                        secure = true;
                        subtype = 7;
                        break;
                    case ULTRA_PLUS_REFLECT:
                    case VERIO_REFLECT:
                        subtype = 11;
                        break;
                    case SELECT_PLUS_FLEX:
                        subtype = 9;
                        break;
                    default:
                        subtype = 7;
                        break;
                }
                break;
            case HIGH:
                switch (this.currentDeviceType) {
                    case ULTRA_PLUS_FLEX:
                    case VERIO_FLEX:
                        secure = true;
                        subtype = 8;
                        break;
                    case ULTRA_PLUS_REFLECT:
                    case VERIO_REFLECT:
                        subtype = 12;
                        break;
                    case SELECT_PLUS_FLEX:
                        subtype = 10;
                        break;
                    default:
                        subtype = 8;
                        break;
                }
                break;
            case BEFORE_MEAL_LOW:
                subtype = 13;
                break;
            case BEFORE_MEAL_HIGH:
                subtype = 14;
                break;
            case AFTER_MEAL_LOW:
                subtype = 15;
                break;
            case AFTER_MEAL_HIGH:
                subtype = 16;
                break;
        }

        // Secure requests start with 0x03 and all others with 0x04. For example, HIGH on
        // VERIO_FLEX gives 0x03, 0x0A, 0x02, 0x08 with the secure flag set, and HIGH on
        // VERIO_REFLECT gives 0x04, 0x0A, 0x02, 0x0C.
        byte[] responsePacketPayload = new byte[]{
                secure ? (byte) 0x03 : (byte) 0x04, 0x0A, (byte) 0x02, (byte) (subtype & 0xFF)
        };

        // This replaces any earlier request, so calling setDeviceType again rebuilds it.
        setResponse(responsePacketPayload, secure);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_TARGET_RANGE;
    }

    /**
     * Parse the target value from the payload.
     *
     * @param payload
     *            The target value payload.
     * @return The target value.
     */
    public BloodGlucoseValue parseTargetValue (byte[] payload) {
        // Reads the whole payload as one integer, whatever its length.
        return new BloodGlucoseValue(ByteUtil.bytesToIntBigEndian(payload));
    }

    /**
     * Get the target type.
     *
     * @return The target type.
     */
    public BloodGlucoseTargetType getTargetType () {
        return this.targetType;
    }

}
