/*
 * Decodes a basal log record into two values: an hourly rate, read as an unsigned integer in
 * hundredths of a unit, and a signed percentage. One unsigned short between them is skipped.
 */
package com.github.dravotor.logrecord;

import com.github.dravotor.HistoryLogRecord;
import com.github.dravotor.IBFRecord;
import com.github.dravotor.InsulinUnits;

import java.util.EnumSet;

public class BasalLogRecordDetails extends HistoryLogRecord {

    private InsulinUnits basalRatePerHour;
    private Double percent;

    public BasalLogRecordDetails(final EnumSet<Flag> flags, final IBFRecord.Iterator iterator) {

        super(flags);

        basalRatePerHour = new InsulinUnits(iterator.nextUnsignedLEInteger());
        iterator.nextUnsignedLEShort();
        // Divided by 100 here, so a raw -2500 gives a percent of -25.0.
        percent = (double) iterator.nextSignedLEShort() / 100.0;
    }

    public double percentage() {
        // Turns the percent into a multiplier: -25.0 gives 0.75 and 50.0 gives 1.5, while exactly
        // zero returns 0.0 rather than 1.0.
        if (percent == 0.0) {
            return 0.0;
        } else {
            return percent / 100.0 + 1;
        }
    }

    @Override
    public String toString() {
        return "BasalLogRecordDetails{" +
            "basalRatePerHour=" + basalRatePerHour +
            ", percent=" + percent +
            '}';
    }

    public InsulinUnits units() {
        return basalRatePerHour;
    }
}
