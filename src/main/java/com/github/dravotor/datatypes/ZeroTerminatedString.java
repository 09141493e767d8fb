/*
 * Holds a fixed-size byte field read from a stream or a buffer. It returns the text up to the
 * first zero byte, decoded as ISO-8859-1.
 */
package com.github.dravotor.datatypes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ZeroTerminatedString implements DataType<String> {

    private byte[] buffer;

    public ZeroTerminatedString(InputStream inputStream, final int maxLength) throws IOException
    {
        buffer = new byte[maxLength];
        int offset = 0;
        // read may return fewer bytes than asked, so this loops until maxLength bytes are read; if
        // the stream ends first, the rest of the buffer stays zero.
        while (offset < maxLength) {
            int count = inputStream.read(buffer, offset, maxLength - offset);
            if (count < 0) {
                break;
            }
            offset += count;
        }
    }

    public ZeroTerminatedString(ByteBuffer byteBuffer, final int maxLength)
    {
        buffer = new byte[maxLength];
        // get(byte[]) throws BufferUnderflowException if fewer than maxLength bytes remain.
        byteBuffer.get(buffer);
    }

    @Override
    public String value() {

        // If there is no zero byte, the whole buffer is used as the text.
        int length = buffer.length;
        for (int i = 0; i < buffer.length; ++i) {

            if (buffer[i] == 0) {
                length = i;
                break;
            }
        }
        return new String(buffer, 0, length, Charset.forName("ISO-8859-1"));
    }
}
