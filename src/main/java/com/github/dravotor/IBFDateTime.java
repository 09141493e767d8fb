package com.github.dravotor;

/**
 * Stored as day and month bytes, a u16 LE year, then second, minute and hour bytes.
 */
public class IBFDateTime extends DateTime {

    public IBFDateTime(final IBFRecord.Iterator iterator) {

        this(iterator.nextByte(), iterator.nextByte(), iterator.nextUnsignedLEShort(),
                iterator.nextByte(), iterator.nextByte(), iterator.nextByte());
    }

    private IBFDateTime(final Byte day, final Byte month, final Integer year, final Byte second,
                        final Byte minute, final Byte hour) {

        super(year, (int) month, (int) day, (int) hour, (int) minute, (int) second);
    }
}
