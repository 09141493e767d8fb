/*
 * Decodes an activate log record's body by consuming two unsigned shorts and two IBFVersion values
 * from the iterator. None of them is kept, so the object holds only its flags.
 */
package com.github.dravotor.logrecord;

import com.github.dravotor.HistoryLogRecord;
import com.github.dravotor.IBFRecord;
import com.github.dravotor.IBFVersion;

import java.util.EnumSet;

public class ActivateLogRecordDetails extends HistoryLogRecord {

    public ActivateLogRecordDetails(final EnumSet<Flag> flags, final IBFRecord.Iterator iterator) {

        super(flags);

        iterator.nextUnsignedLEShort();
        iterator.nextUnsignedLEShort();
        new IBFVersion(iterator);
        new IBFVersion(iterator);
    }

    @Override
    public String toString() {
        return "ActivateLogRecordDetails()";
    }
}
