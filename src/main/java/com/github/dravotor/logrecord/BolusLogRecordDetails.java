/*
 * Decodes a bolus log record. It keeps only the insulin amount, read as an unsigned integer in
 * hundredths of a unit, and consumes the three unsigned shorts that follow it.
 */
package com.github.dravotor.logrecord;

import com.github.dravotor.HistoryLogRecord;
import com.github.dravotor.IBFRecord;
import com.github.dravotor.InsulinUnits;

import java.util.EnumSet;

public class BolusLogRecordDetails extends HistoryLogRecord {

    private InsulinUnits units;

    public BolusLogRecordDetails(final EnumSet<Flag> flags, final IBFRecord.Iterator iterator) {

        super(flags);

        // A raw 250 becomes 2.5 units.
        units = new InsulinUnits(iterator.nextUnsignedLEInteger());
        iterator.nextUnsignedLEShort();
        iterator.nextUnsignedLEShort();

        iterator.nextUnsignedLEShort();
    }

    @Override
    public String toString() {
        return "BolusLogRecordDetails{" +  "units=" + units +  '}';
    }

    public InsulinUnits units() {
        return this.units;
    }
}
