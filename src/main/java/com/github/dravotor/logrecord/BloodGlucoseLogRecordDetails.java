/*
 * Decodes a blood glucose log record into a mg/dL reading and a set of status flags. An unsigned
 * integer before the reading and two 24-byte strings after it are consumed and discarded. The
 * final flag byte is split into BGFlag values by bit mask.
 */
package com.github.dravotor.logrecord;

import com.github.dravotor.BloodGlucoseUnits;
import com.github.dravotor.HistoryLogRecord;
import com.github.dravotor.IBFRecord;

import java.util.EnumSet;
import java.util.Set;

public class BloodGlucoseLogRecordDetails extends HistoryLogRecord {

    /**
     * Each constant owns a single bit, from bit 0 to bit 6.
     */
    public enum BGFlag {

        MANUAL_FLAG(1L << 0),
        TEMPERATURE_FLAG(1L << 1 ),
        BELOW_TARGET_FLAG(1L << 2),
        ABOVE_TARGET_FLAG(1L << 3),
        RANGE_ERROR_LOW_FLAG(1L << 4),
        RANGE_ERROR_HIGH_FLAG(1L << 5),
        OTHER_ERROR_FLAG(1L << 6);

        private long id;

        BGFlag(long id)
        {
            this.id = id;
        }

        /**
         * Collects every flag whose bit is set in value: 9 (binary 1001) gives MANUAL_FLAG and
         * ABOVE_TARGET_FLAG, bits above bit 6 are ignored, and 0 gives an empty set.
         */
        public static EnumSet<BGFlag> valueOf(long value) {

            EnumSet<BGFlag> localSet = EnumSet.noneOf(BGFlag.class);

            for (final BGFlag flag: BGFlag.values()) {

                if ((flag.id & value) == flag.id) {

                    localSet.add(flag);
                }
            }

            return localSet;
        }

        public long getId() {

            return  id;
        }
    }

    private BloodGlucoseUnits bgReading;
    private Set<BGFlag> bgFlags;

    public BloodGlucoseLogRecordDetails(final EnumSet<Flag> flags, final IBFRecord.Iterator iterator) {

        super(flags);

        iterator.nextUnsignedLEInteger();
        // The raw short is taken as mg/dL through the Integer constructor, so no unit conversion
        // happens here.
        bgReading = new BloodGlucoseUnits(iterator.nextUnsignedLEShort());
        iterator.nextString(24);
        iterator.nextString(24);
        bgFlags = BGFlag.valueOf(iterator.nextByte());
    }

    public EnumSet<BGFlag> bgFlags() {

        // Returns a copy, so callers cannot change this record's flags.
        return EnumSet.copyOf(bgFlags);
    }

    @Override
    public String toString() {
        return "BloodGlucoseLogRecordDetails(" +
            "bgReading=" + bgReading +
            ", bgFlags=" + bgFlags +
            ")";
    }

    public BloodGlucoseUnits units() {

        return bgReading;
    }
}
