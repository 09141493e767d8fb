package com.github.dravotor;

/**
 * Stored as day and month bytes, then a u16 LE year.
 */
public class IBFDate extends Date {

    public IBFDate(final IBFRecord.Iterator iterator) {

        this(iterator.nextByte(), iterator.nextByte(), iterator.nextUnsignedLEShort());
    }

    private IBFDate(final Byte day, final Byte month, final Integer year) {

        super(year, (int) month, (int) day);
    }
}
