/*
 * Builds a request for a run of glucose records starting at an index, and decodes the reply into
 * BloodGlucoseRecord objects. The constructor encodes the request once and stores it through
 * setResponse, so getResponse returns it straight away. parseRecords is called separately with the
 * reply payload. It reads that payload as back-to-back 14-byte records and either turns each one
 * into a record or drops it.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The command used to get blood glucose records in bulk.
 */
public class BulkGlucoseRecordCommand extends DeviceCommand {

    /** Op-code chosen by the project (not recoverable from the code); the stand-in meter follows it. */
    public static final byte OP_CODE = (byte) 0xB5;

    /**
     * The BulkGlucoseRecordCommand constructor.
     *
     * @param fromIndex
     *            The starting record index.
     * @param countToRead
     *            The total number of records to read.
     */
    public BulkGlucoseRecordCommand (int fromIndex, int countToRead) {
        super();

        // The start index is sent low byte first and only its low 16 bits are kept, so 300
        // (0x012C) becomes 0x2C, 0x01. The count keeps only its low 8 bits, so a count of 300
        // would be sent as 44.
        setResponse(new byte[]{ 0x04, OP_CODE, (byte) (fromIndex & 0xFF), (byte) ((fromIndex >> 8) & 0xFF),
                (byte) countToRead }, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.READ_BULK_GLUCOSE_RECORD;
    }

    /**
     * Parses the blood glucose records from byte array(payload)
     *
     * @param payload
     *            The blood glucose record byte array(payload)
     * @return The list of blood glucose records
     */
    public List<BloodGlucoseRecord> parseRecords (byte[] payload) {

        List<BloodGlucoseRecord> records = new ArrayList<BloodGlucoseRecord>();

        // A null payload, a payload shorter than 14 bytes, or one whose length is not a multiple
        // of 14 gives an empty list. For example, 28 bytes gives two records and 30 bytes gives
        // none.
        if (payload != null && payload.length >= 14 && payload.length % 14 == 0) {
            // One buffer is reused for every record. This does no harm because each field is read
            // from a fresh copyOfRange copy.
            byte[] recordBytes = new byte[14];

            for (int i = 0; i < payload.length; i += 14) {
                System.arraycopy(payload, i, recordBytes, 0, recordBytes.length);

                // Each record is laid out as follows: bytes 0-1 hold minutes used as the anchor,
                // 2-5 the device timestamp in seconds, 6-7 glucose, 8 the test type, 9 the meal
                // tag, 10 the flagging marker, 11-12 the battery level and 13 the integrity flag.
                int totalMinutes = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 0, 2));
                int timeStamp = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 2, 6));
                int glucose = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 6, 8));
                int testType = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 8, 9));
                int mealMarker = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 9, 10));
                int flaggingMarker = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 10, 11));

                // The raw flagging byte is kept as the event tag mask before it is clamped below.
                byte eventTag = (byte) flaggingMarker;

                // An unknown flagging marker is mapped to the first comment type instead of
                // dropping the record, while the event tag mask still keeps the original byte.
                if (flaggingMarker >= BloodGlucoseCommentType.values().length) {
                    flaggingMarker = 0;
                }

                int batteryLevel = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 11, 13));
                int integrityFlag = ByteUtil.bytesToIntBigEndian(Arrays.copyOfRange(recordBytes, 13, 14));

                // Skip records whose coded fields are outside the known values
                if (!isValidIndex(integrityFlag, RecordIntegrity.values())
                    || !isValidIndex(testType, BloodGlucoseTestType.values())
                    || !isValidIndex(mealMarker, MealTag.values())
                    || !isValidIndex(flaggingMarker, BloodGlucoseCommentType.values())) {
                    // Only the current record is dropped; the loop carries on with the next 14
                    // bytes.
                    continue;
                }

                RecordIntegrity recordIntegrity = RecordIntegrity.values()[integrityFlag];

                // Skip records flagged as errors that carry no glucose value
                if (recordIntegrity != RecordIntegrity.ERROR || glucose != 0) {
                    BloodGlucoseRecordBuilder builder = new BloodGlucoseRecordBuilder();

                    builder.setDate(TimeUtil.deviceSecondsToMillis(timeStamp));
                    builder.setValue(new BloodGlucoseValue(glucose));
                    builder.setTestType(BloodGlucoseTestType.values()[testType]);
                    builder.setMealTag(MealTag.values()[mealMarker]);
                    builder.setComment(BloodGlucoseCommentType.values()[flaggingMarker]);
                    builder.setEventTagMask(eventTag);
                    // Any integrity value other than NOT_CORRUPT marks the record as corrupted,
                    // including ERROR records that passed the glucose check above.
                    builder.setCorrupted(recordIntegrity != RecordIntegrity.NOT_CORRUPT);
                    // Bulk records carry no meter error code, so the device error is always
                    // NO_ERROR.
                    builder.setDeviceError(MeterErrorType.NO_ERROR);
                    builder.setAnchor(totalMinutes);
                    builder.setBatteryLevel(batteryLevel);

                    records.add(builder.build());
                }
            }
        }

        // The result is never null; it is empty when nothing could be decoded.
        return records;
    }

    /**
     * Returns true only when the index can be used directly to pick an entry from the given enum
     * values array.
     */
    private static boolean isValidIndex (int index, Object[] values) {
        return index >= 0 && index < values.length;
    }
}
