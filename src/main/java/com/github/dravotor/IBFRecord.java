/*
 * Reads one framed record from a stream into a payload array and verifies it against the trailing
 * checksum. The payload is then read through iterators that take fixed-width values in sequence.
 * Each iterator wraps the payload in its own buffer, so every iterator starts again at the first
 * byte.
 */
package com.github.dravotor;

import com.github.dravotor.datatypes.ZeroTerminatedString;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One record: u16 BE size (counting itself and the payload), the payload, then a u16 BE checksum
 * that is the sum of the unsigned payload bytes.
 */
public class IBFRecord {

    private final byte[] payload;

    public IBFRecord(final InputStream inputStream) throws IOException {

        final DataInputStream in = new DataInputStream(inputStream);
        // The size counts its own two bytes, so a size of 10 means an 8-byte payload; a size below
        // 2 gives a negative length and throws.
        payload = new byte[in.readUnsignedShort() - 2];
        in.readFully(payload);
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        // Only the low 16 bits of the sum are compared: bytes 0xFF and 0x02 sum to 0x101, which
        // must equal the stored 0x0101.
        if ((sum & 0xFFFF) != in.readUnsignedShort()) {
            throw new IOException("IBF record checksum mismatch");
        }
    }

    public Iterator iterator() {

        return new Iterator();
    }

    public class Iterator {

        private final ByteBuffer buffer = ByteBuffer.wrap(payload);

        public Byte nextByte() {
            return buffer.get();
        }

        public Integer nextUnsignedLEShort() {
            // The byte order is set on every read, so little- and big-endian fields can follow
            // each other; reading past the payload's end throws BufferUnderflowException.
            return buffer.order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        }

        public Short nextSignedLEShort() {
            return buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        }

        public Long nextUnsignedLEInteger() {
            return buffer.order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
        }

        public Integer nextUnsignedBEShort() {
            return buffer.order(ByteOrder.BIG_ENDIAN).getShort() & 0xFFFF;
        }

        public String nextString(final int maxLength) {
            return new ZeroTerminatedString(buffer, maxLength).value();
        }

        public void skipBytes(final int count) {
            buffer.position(buffer.position() + count);
        }
    }
}
