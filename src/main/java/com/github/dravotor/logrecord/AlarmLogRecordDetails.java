/*
 * Decodes an alarm log record. It reads an IBFDateTime from the iterator and keeps it as the
 * alarm's timestamp, then consumes four unsigned shorts without storing them.
 */
package com.github.dravotor.logrecord;

import com.github.dravotor.DateTime;
import com.github.dravotor.HistoryLogRecord;
import com.github.dravotor.IBFDateTime;
import com.github.dravotor.IBFRecord;

import java.time.LocalDateTime;
import java.util.EnumSet;

public class AlarmLogRecordDetails extends HistoryLogRecord {

    private DateTime dateTimeStamp;

    public AlarmLogRecordDetails(final EnumSet<Flag> flags, final IBFRecord.Iterator iterator) {

        super(flags);

        dateTimeStamp = new IBFDateTime(iterator);

        iterator.nextUnsignedLEShort();
        iterator.nextUnsignedLEShort();
        iterator.nextUnsignedLEShort();
        iterator.nextUnsignedLEShort();
    }

    public LocalDateTime timestamp() {

        // Converts to a java.time LocalDateTime on each call through DateTime.toLocalDateTime.
        return dateTimeStamp.toLocalDateTime();
    }

    @Override
    public String toString() {
        return "AlarmLogRecordDetails(dateTimeStamp=" + dateTimeStamp + ")";
    }
}
