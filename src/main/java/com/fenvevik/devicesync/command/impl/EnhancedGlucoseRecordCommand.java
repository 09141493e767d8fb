/*
 * Builds a request for a single glucose record by index and decodes the 16-byte reply into one
 * BloodGlucoseRecord. The constructor stores the request through setResponse. parseRecord reads
 * the device type set earlier through setDeviceType. It needs that type because Reflect meters use
 * the flagging byte as an event tag mask instead of as a comment index.
 */
package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseCommentType;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.enumeration.MealTag;
import com.fenvevik.devicesync.enumeration.MeterErrorType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.enumeration.RecordIntegrity;
import com.fenvevik.devicesync.model.BloodGlucoseRecord;
import com.fenvevik.devicesync.model.BloodGlucoseRecordBuilder;
import com.fenvevik.devicesync.model.BloodGlucoseValue;
import com.fenvevik.devicesync.util.ByteUtil;
import com.fenvevik.devicesync.util.TimeUtil;

import java.util.Arrays;

/**
 * The command used to get a blood glucose record.
 */
public class EnhancedGlucoseRecordCommand extends DeviceCommand {

    /** Op-code chosen by the project (not recoverable from the code); the stand-in meter follows it. */
    public static final byte OP_CODE = (byte) 0xB4;

    /**
     * The EnhancedGlucoseRecordCommand constructor.
     *
     * @param recordIndex
     *            The record index.
     */
    public EnhancedGlucoseRecordCommand (int recordIndex) {
        super();

        // The index is sent low byte first and only its low 16 bits are kept, so record 5 becomes
        // 0x05, 0x00.
        setResponse(new byte[]{ 0x04, OP_CODE, (byte) (recordIndex & 0xFF), (byte) ((recordIndex >> 8) & 0xFF) }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_ENHANCED_GLUCOSE_RECORD;
    }

    /**
     * Parse record from payload.
     *
     * @param payload
     *            The record payload.
     * @return The blood glucose record.
     */
    public BloodGlucoseRecord parseRecord (byte[] payload) {

        BloodGlucoseRecord result = null;

        // A null payload, or any length other than exactly 16, gives null.
        if (payload != null && payload.length == 16) {

            // The first two bytes are read but not used
            ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 0, 2));

            // The payload is laid out as follows: byte 2 holds the test type, 3-4 minutes used as
            // the anchor, 5-8 the device timestamp in seconds, 9-10 glucose, 11 the meal tag, 12
            // the flagging byte, 13-14 the battery level and 15 the integrity flag.
            int testType = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 2, 3));
            int minutes = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 3, 5));
            int timeStamp = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 5, 9));
            int glucose = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 9, 11));
            int mealMarker = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 11, 12));
            int flaggingMarker = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 12, 13));
            int batteryLevel = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 13, 15));
            int iFlag = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 15, 16));

            // If setDeviceType was never called, deviceType is null and the record is parsed as
            // coming from a non-Reflect meter.
            boolean reflectDevice = this.deviceType == OneTouchDeviceType.VERIO_REFLECT
                || this.deviceType == OneTouchDeviceType.ULTRA_PLUS_REFLECT;

            // For Reflect meters the flagging byte is not range-checked, because it is never used
            // as a comment index.
            if (!isValidIndex(testType, BloodGlucoseTestType.values())
                || !isValidIndex(mealMarker, MealTag.values())
                || !isValidIndex(iFlag, RecordIntegrity.values())
                || (!reflectDevice && !isValidIndex(flaggingMarker, BloodGlucoseCommentType.values()))) {
                // result is still null here, so an out-of-range coded field gives null rather than
                // a partial record.
                return result;
            }

            BloodGlucoseCommentType val = BloodGlucoseCommentType.NO_COMMENT;
            byte eventTag = 0;
            // For Reflect meters the comment stays NO_COMMENT and the byte becomes the event tag
            // mask. For other meters the byte picks the comment and the mask stays 0.
            if (reflectDevice) {
                eventTag = (byte) flaggingMarker;
            }
            else {
                val = BloodGlucoseCommentType.values()[flaggingMarker];
            }
            // Only CORRUPT sets the corrupted flag; every other integrity value leaves it false.
            boolean uiFlag = RecordIntegrity.values()[iFlag] == RecordIntegrity.CORRUPT;

            BloodGlucoseRecordBuilder builder = new BloodGlucoseRecordBuilder();

            builder.setDate(TimeUtil.deviceSecondsToMillis(timeStamp));
            builder.setValue(new BloodGlucoseValue(glucose));
            builder.setTestType(BloodGlucoseTestType.values()[testType]);
            builder.setMealTag(MealTag.values()[mealMarker]);
            builder.setBatteryLevel(batteryLevel);
            builder.setCorrupted(uiFlag);
            builder.setComment(val);
            builder.setEventTagMask(eventTag);
            builder.setBatteryLevel(batteryLevel);
            builder.setDeviceError(MeterErrorType.NO_ERROR);
            // The anchor comes from the minutes field in the payload, not from the requested
            // index.
            builder.setAnchor(minutes);

            result = builder.build();
        }

        return result;
    }

    private static boolean isValidIndex (int index, Object[] values) {
        return index >= 0 && index < values.length;
    }
}
