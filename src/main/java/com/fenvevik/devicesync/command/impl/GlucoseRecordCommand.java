/*
 * Builds a request for one glucose record by index and decodes the reply into a
 * BloodGlucoseRecord. The index is kept in a field as well as encoded into the request, because
 * parseRecord uses it as the record's anchor instead of reading an anchor from the payload. An
 * optional eleventh byte in the reply supplies a meter error code.
 */
package com.fenvevik.devicesync.command.impl;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseCommentType;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.enumeration.MealTag;
import com.fenvevik.devicesync.enumeration.MeterErrorType;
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
public class GlucoseRecordCommand extends DeviceCommand {

    /**
     * Set once in the constructor and read by parseRecord.
     */
    private int recordIndex;

    /**
     * The GlucoseRecordCommand constructor.
     *
     * @param index
     *            The record index.
     */
    public GlucoseRecordCommand (int index) {
        super();

        this.recordIndex = index;

        // The index is sent low byte first and only its low 16 bits are kept, so 513 (0x0201)
        // becomes 0x01, 0x02.
        setResponse(new byte[]{ 0x04, (byte) 0xB3, (byte) (index & 0xFF), (byte) ((index >> 8) & 0xFF) }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_GLUCOSE_RECORD;
    }

    /**
     * Parse record from payload.
     *
     * @param payload
     *            The record payload.
     * @return The blood glucose record.
     */
    public BloodGlucoseRecord parseRecord (byte[] payload) {
        BloodGlucoseRecord record = null;

        // Payloads of 10 or more bytes are accepted. A null or shorter payload gives null, and any
        // bytes past the eleventh are ignored.
        if (payload != null && payload.length >= 10) {

            // The payload is laid out as follows: bytes 0-3 hold the device timestamp in seconds,
            // 4-5 glucose, 6 the test type, 7 the meal tag, 8 the comment, 9 the integrity status
            // and 10 an optional error code.
            int timeStamp = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 0, 4));
            int glucose = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 4, 6));
            int testType = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 6, 7));
            int mealTag = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 7, 8));
            int commentTag = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 8, 9));
            int status = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 9, 10));
            int errorCode = 0;

            // A 10-byte payload has no error byte, so errorCode stays 0.
            if (payload.length >= 11) {
                errorCode = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(payload, 10, 11));
            }

            MeterErrorType deviceError = MeterErrorType.NO_ERROR;

            if (!isValidIndex(status, RecordIntegrity.values())
                || !isValidIndex(testType, BloodGlucoseTestType.values())
                || !isValidIndex(mealTag, MealTag.values())
                || !isValidIndex(commentTag, BloodGlucoseCommentType.values())) {
                // Returns null when any coded field has no matching enum value.
                return record;
            }

            // This test is the same as errorCode < length. An unknown code, such as one equal to
            // the number of error types, leaves the error as NO_ERROR instead of failing.
            if (errorCode >= 0 && errorCode + 1 <= MeterErrorType.values().length) {
                deviceError = MeterErrorType.values()[errorCode];
            }

            RecordIntegrity recordIntegrity = RecordIntegrity.values()[status];
            // Only CORRUPT marks the record as corrupted.
            boolean corrupt = recordIntegrity == RecordIntegrity.CORRUPT;

            BloodGlucoseRecordBuilder builder = new BloodGlucoseRecordBuilder();

            builder.setDate(TimeUtil.deviceSecondsToMillis(timeStamp));
            builder.setValue(new BloodGlucoseValue(glucose));
            builder.setTestType(BloodGlucoseTestType.values()[testType]);
            builder.setMealTag(MealTag.values()[mealTag]);
            builder.setComment(BloodGlucoseCommentType.values()[commentTag]);
            builder.setCorrupted(corrupt);
            builder.setDeviceError(deviceError);
            // The anchor is the index this command was built with.
            builder.setAnchor(this.recordIndex);
            // The comment byte also serves as the event tag mask
            builder.setEventTagMask((byte) commentTag);

            record = builder.build();
        }

        return record;
    }

    private static boolean isValidIndex (int index, Object[] values) {
        return index >= 0 && index < values.length;
    }
}
