package com.fenvevik.devicesync.crc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Computes the 16-Bit Cyclic Redundancy Check (polynomial 0x1021, initial value 0xFFFF).
 *
 */
public class Crc16 {

    /**
     * Converts the lower 16 bits of an integer to a little endian byte array.
     *
     * @param value the value to convert.
     * @return a little endian byte array.
     */
    private byte[] toLittleEndianBytes(final int value) {
        ByteBuffer littleEndianBuffer = ByteBuffer.allocate(Integer.BYTES);
        littleEndianBuffer.order(ByteOrder.LITTLE_ENDIAN);
        littleEndianBuffer.putInt(value);
        final byte[] bytes = new byte[] {
                littleEndianBuffer.array()[0],
                littleEndianBuffer.array()[1]};
        return bytes;
    }

    /**
     * Determines if the computed CRC16 matches the expected CRC16.
     *
     * @param packet the packet bytes which exclude the CRC16 bytes.
     * @param crcBytes the expected CRC16 bytes, compared byte by byte with the computed
     *  Little Endian result.
     * @return true if the expected result matches the computed result and false otherwise.
     */
    public boolean matches(final byte[] packet, final byte[] crcBytes) {
        final byte[] computedCrcBytes = computeCrc(packet);
        boolean match = true;
        if (computedCrcBytes.length != crcBytes.length) {
            match = false;
        } else {
            for (int i = 0; i < computedCrcBytes.length && match; i++) {
                if (computedCrcBytes[i] != crcBytes[i]) {
                    match = false;
                }
            }
        }
        return match;
    }

    /**
     * Computes the CRC16 as a Little Endian formatted byte array.
     *
     * @param packet the package for which to compute the CRC. Note that the CRC must be removed
     *  or empty before calculating the crc.
     * @return the CRC16 result as a Little Endian byte array.
     */
    public byte[] computeCrc(final byte[] packet) {
        int crcResult = 0xFFFF;
        final int polynomial = 0x1021;
        for (byte b : packet) {
            for (int i = 0; i < 8; i++) {
                final boolean bit = ((b >> (7 - i) & 1) == 1);
                final boolean c15 = ((crcResult >> 15 & 1) == 1);
                crcResult <<= 1;
                if (c15 ^ bit) {
                    crcResult ^= polynomial; // CRC XOR Polynomial
                }
            }
        }
        crcResult &= 0xFFFF;
        return toLittleEndianBytes(crcResult);
    }
}
