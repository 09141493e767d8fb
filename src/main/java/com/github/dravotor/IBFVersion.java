package com.github.dravotor;

/**
 * A version stored as three u16 BE numbers: major, minor, patch level.
 */
public class IBFVersion extends Version {

    public IBFVersion(final IBFRecord.Iterator iterator) {

        super(iterator.nextUnsignedBEShort(), iterator.nextUnsignedBEShort(), iterator.nextUnsignedBEShort());
    }
}
