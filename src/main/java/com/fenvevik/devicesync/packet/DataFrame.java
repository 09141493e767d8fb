package com.fenvevik.devicesync.packet;

import com.fenvevik.devicesync.enumeration.TransferState;
import com.fenvevik.devicesync.util.BitUtil;

/**
 * Represents a single data frame.
 *
 */
public class DataFrame {
    private byte[] data;
    private byte[] ackHeader;
    private TransferState frameType;
    private byte sequence;

    /**
     * Construct a frame for the given bytes.
     *
     * @param bytes the data bytes that comprise this frame.
     */
    public DataFrame(final byte[] bytes) {
        data = bytes;
        parseHeader();
        computeAckHeader();
    }

    /**
     * Computes the acknowledgement header: the acknowledge bits combined with this frame's
     * sequence.
     */
    private void computeAckHeader() {
        ackHeader = new byte[]{ (byte) (BitUtil.getLowerSixBits(data[0]) | 0xffffff80) };
    }

    public byte[] getAckHeader() {
        return ackHeader;
    }

    public byte[] getData() {
        return data;
    }

    public TransferState getFrameType() {
        return frameType;
    }

    /**
     * Check for packets with missing sequences or that have valid information. A BEGIN_SEQUENCE
     * header is valid if its sequence number is 1, or if its sequence number is more than 1 and
     * it contains 20 (buffer size) bytes. TRANSFER packet types are invalid if they have a
     * sequence of zero. Any other type is invalid.
     */
    public boolean hasValidSequence() {
        boolean valid = true;
        switch(frameType) {

            case TRANSFER:
                valid = sequence >= 1;
                break;

            case BEGIN_SEQUENCE:
                valid = (sequence > 1 && data.length == 20) ||
                        sequence == 1;
                break;

            default:
                valid = false;
        }
        return valid;
    }

    /**
     * Determine if this packet conforms to the specification.
     *
     * @return true if the packet appears to be a valid packet type and false otherwise.
     */
    public boolean isWellFormed() {
        return data.length > 0 && data.length <= 20 && hasValidSequence();
    }

    /**
     * Parse and set the header bytes (including Sequence) from the first frame of this packet.
     */
    public void parseHeader() {
        final byte topTwoSequenceBits = BitUtil.getTopTwoBits(data[0]);
        sequence = BitUtil.getLowerSixBits(data[0]);

        switch (topTwoSequenceBits) {
            case 0:
                frameType = TransferState.BEGIN_SEQUENCE;
                break;

            case 64:
                frameType = TransferState.TRANSFER;
                break;

            case -128:
                frameType = TransferState.ACKNOWLEDGE;
                break;

            case -64:
                frameType = TransferState.NOT_ACKNOWLEDGE;
                break;

            default:
                frameType = TransferState.UNKNOWN;
                break;
        }
    }
}
