/*
 * Byte masking helpers: for 0xC5 the lower six bits are 0x05, the top two stay in place as 0xC0,
 * and the unsigned value is 197.
 */
package com.fenvevik.devicesync.util;

public final class BitUtil {

    public static byte getLowerSixBits(byte flagByte) {
        return (byte) (flagByte & 0x3F);
    }

    public static byte getTopTwoBits(byte flagByte) {
        return (byte) (flagByte & 0xC0);
    }

    public static int toUnsignedInt(byte oneByte) {
        return oneByte & 0xFF;
    }
}
