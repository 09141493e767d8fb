package com.github.dravotor.logrecord;

import com.github.dravotor.DateTime;
import com.github.dravotor.HistoryLogRecord.Flag;
import com.github.dravotor.IBFDateTime;
import com.github.dravotor.IBFRecord;

import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.function.Consumer;

/**
 * Header: type byte, s32 BE index, u16 BE size, u16 BE error code, the timestamp, one pad byte and
 * a u32 LE seconds-since-power-up. History records (type 3) then hold a u32 LE history kind, u16 LE
 * flags, two pad bytes and the kind's details. Other types and kinds carry nothing to visit.
 */
public class LogRecord {

    private static final int HISTORY = 0x03;

    private final DateTime timestamp;
    private Consumer<LogRecordVisitor> details = visitor -> { };

    public LogRecord(final IBFRecord record) {

        final IBFRecord.Iterator iterator = record.iterator();
        final int type = iterator.nextByte();
        iterator.skipBytes(8);
        timestamp = new IBFDateTime(iterator);
        iterator.skipBytes(5);
        if (type != HISTORY) {
            return;
        }
        final long kind = iterator.nextUnsignedLEInteger();
        final EnumSet<Flag> flags = Flag.valueOf(iterator.nextUnsignedLEShort());
        iterator.skipBytes(2);
        if (kind == 0x04) {
            final BolusLogRecordDetails d = new BolusLogRecordDetails(flags, iterator);
            details = visitor -> visitor.visit(d);
        } else if (kind == 0x08) {
            final BasalLogRecordDetails d = new BasalLogRecordDetails(flags, iterator);
            details = visitor -> visitor.visit(d);
        } else if (kind == 0x20) {
            final DateChangeLogRecordDetails d = new DateChangeLogRecordDetails(flags, iterator);
            details = visitor -> visitor.visit(d);
        } else if (kind == 0x400) {
            final AlarmLogRecordDetails d = new AlarmLogRecordDetails(flags, iterator);
            details = visitor -> visitor.visit(d);
        } else if (kind == 0x800) {
            final BloodGlucoseLogRecordDetails d = new BloodGlucoseLogRecordDetails(flags, iterator);
            details = visitor -> visitor.visit(d);
        } else if (kind == 0x1000) {
            final CarbLogRecordDetails d = new CarbLogRecordDetails(flags, iterator);
            details = visitor -> visitor.visit(d);
        } else if (kind == 0x8000) {
            final ActivateLogRecordDetails d = new ActivateLogRecordDetails(flags, iterator);
            details = visitor -> visitor.visit(d);
        }
    }

    public LocalDateTime timestamp() {

        return timestamp.toLocalDateTime();
    }

    public void accept(final LogRecordVisitor visitor) {

        details.accept(visitor);
    }
}
