/*
 * Decodes a carbohydrate log record. An unsigned short is stored as grams, and the two bytes after
 * it are consumed but not kept.
 */
package com.github.dravotor.logrecord;

import com.github.dravotor.HistoryLogRecord;
import com.github.dravotor.IBFRecord;

import java.util.EnumSet;

public class CarbLogRecordDetails extends HistoryLogRecord {

    private int carbs;

    public CarbLogRecordDetails(final EnumSet<Flag> flags, final IBFRecord.Iterator iterator) {

        super(flags);

        carbs = iterator.nextUnsignedLEShort();

        iterator.nextByte();
        iterator.nextByte();
    }

    public int grams() {

        return carbs;
    }

    @Override
    public String toString() {
        return "CarbLogRecordDetails(carbs=" + carbs + ")";
    }
}
