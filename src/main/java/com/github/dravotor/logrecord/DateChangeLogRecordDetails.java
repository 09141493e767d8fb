/*
 * Decodes a date change log record. It reads one IBFDate from the iterator and exposes it as the
 * new date, converted to a java.time LocalDate on each call.
 */
package com.github.dravotor.logrecord;

import com.github.dravotor.Date;
import com.github.dravotor.HistoryLogRecord;
import com.github.dravotor.IBFDate;
import com.github.dravotor.IBFRecord;

import java.time.LocalDate;
import java.util.EnumSet;

public class DateChangeLogRecordDetails extends HistoryLogRecord {

    private Date datestamp;

    public DateChangeLogRecordDetails(final EnumSet<Flag> flags, final IBFRecord.Iterator iterator) {

        super(flags);

        datestamp = new IBFDate(iterator);
    }

    public LocalDate newDate() {

        return datestamp.toLocalDate();
    }

    @Override
    public String toString() {
        return "DateChangeLogRecordDetails(datestamp=" + datestamp + ")";
    }
}
