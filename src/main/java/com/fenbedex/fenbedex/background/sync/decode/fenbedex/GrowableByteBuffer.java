package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Is a helper class that can store an arbitrary number of bytes.
 */
public class GrowableByteBuffer implements Serializable {
    /**
     * Not final and not set here, so it is 0 unless assigned elsewhere. The no-argument
     * constructor then starts with an empty array, which grows on the first append.
     */
    public static int defaultCapacity;

    private byte[] buffer;
    private int count;

    /**
     * Creates a new GrowableByteBuffer.
     */
    public GrowableByteBuffer() {
        this(defaultCapacity);
    }

    /**
     * Creates a new <code>GrowableByteBuffer</code>.
     *
     * @param capacity the initial size.
     * @throws IllegalArgumentException if capacity < 0
     */
    public GrowableByteBuffer(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException(
                    "Capacity can't be negative: " + capacity);
        }
        buffer = new byte[capacity];
        count = 0;
    }

    /**
     * Must read in the order writeObject writes: default fields (which restore count), then the
     * capacity, then count bytes.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        buffer = new byte[in.readInt()];
        for (int i = 0; i < count; i++) {
            buffer[i] = in.readByte();
        }
    }

    /**
     * After the default fields, writes the capacity and only the first count bytes, not the unused
     * tail.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();

        out.writeInt(buffer.length);
        for (int i = 0; i < count; i++) {
            out.writeByte(buffer[i]);
        }
    }

    /**
     * Writes and appends the specified bytes to this byte array output
     * stream.
     *
     * @param b bytes to be written.
     */
    public void append(byte[] b) {
        // A null array throws NullPointerException; an empty one changes nothing.
        int numOfBytes = b.length;
        if (numOfBytes == 0) {
            return;
        }

        // Reserves about 10% headroom beyond the new bytes. Example: count 10 plus 20 new bytes
        // asks for 10 + 22 + 1 = 33.
        ensureCapacity(count + (int) (numOfBytes * 1.1) + 1);

        System.arraycopy(b, 0, buffer, count, numOfBytes);
        count += numOfBytes;
    }

    /**
     * Resets the <code>count</code> field of this byte array output
     * stream to zero, so that all currently accumulated output in the
     * output stream is discarded. The output stream can be used again.
     */
    public void reset() {
        // Keeps the allocated array and its old bytes; only the count is cleared.
        count = 0;
    }

    /**
     * Increases the capacity to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity minimum desired capacity
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity > buffer.length) {
            // Grows by 1.5x plus one, or straight to minCapacity if that is larger. Example:
            // length 16 gives 25, but a minCapacity of 33 gives 33. Only the first count bytes are
            // copied over.
            int newCapacity = ((buffer.length * 3) / 2) + 1;
            newCapacity = (newCapacity < minCapacity) ?
                    minCapacity : newCapacity;

            byte[] newBuffer = new byte[newCapacity];
            System.arraycopy(buffer, 0, newBuffer, 0, count);
            buffer = newBuffer;
        }
    }

    /**
     * Returns the current size of the buffer.
     *
     * @return the value of the <code>count</code> field, which is the
     * number of valid bytes in this output stream.
     */
    public int size() {
        return count;
    }

    /**
     * Returns a byte array that contains contents of this class.
     * <p/>
     * <p>
     * The array contains all the data of this byte output stream so far. This
     * does not include allocated data. So new size of the array equals
     * <code>count</code> which is the number of valid bytes in this
     * output stream.
     * </p>
     *
     * @return an array containing the data.
     */
    public byte[] toByteArray() {
        // Returns a copy trimmed to count bytes. An empty buffer gives an empty array.
        byte[] newArray = new byte[count];
        System.arraycopy(buffer, 0, newArray, 0, count);
        return newArray;
    }
}
