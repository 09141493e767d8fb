package com.fenvevik.devicesync.packet;

import com.fenvevik.devicesync.crc.Crc16;
import com.fenvevik.devicesync.util.BitUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The base packet represents data common to incoming and outgoing packets.
 *
 */
public class BasePacket {

    /** The first (zeroth) frame header. */
    protected byte header;

    protected int frameCount;

    /** The bytes packet as received from one or more frames. */
    protected byte[] payload = null;
    protected int receivedFrames = 0;
    protected ArrayList<DataFrame> frames = new ArrayList<>();

    public BasePacket() {
        setFrameCount(1);
    }

    /**
     * Sets the number of frames we expect.
     *
     * @param frameCount number of frames.
     */
    public void setFrameCount(final int frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * Adds a frame to the packet. The frame is assumed the first frame if the received frame
     * count is 0.
     *
     * @param frame the new frame.
     */
    public void addFrame(final DataFrame frame) {
        receivedFrames++;
        byte[] currentData = frame.getData();
        byte[] sanitizedData = Arrays.copyOfRange(currentData, 1, currentData.length);
        if (receivedFrames > 1) {
            //Frames 2-n are appended to the payload.
            byte[] newPayload = new byte[payload.length + sanitizedData.length];
            System.arraycopy(payload, 0, newPayload, 0, payload.length);
            System.arraycopy(sanitizedData, 0, newPayload, payload.length, sanitizedData.length);
            payload = newPayload;
        } else {
            header = frame.getData()[0];
            payload = sanitizedData;
        }
    }

    /**
     * @return the payload.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * @return the number of frames we expect to receive (or send).
     */
    public int getExpectedFrameCount() {
        return Math.max(1, (int) Math.ceil(getPayloadLength() / 19.0));
    }

    /**
     * Checks if this packet's CRC16 is valid.
     *
     * @return true if the CRC (Cyclic Redundancy Check) is valid and false otherwise.
     */
    public boolean isCrcValid() {
        final byte[] crc = {payload[payload.length - 2], payload[payload.length - 1]};
        final byte[] packetWithoutCrc =
                new byte[payload.length - 2];
        System.arraycopy(payload, 0, packetWithoutCrc, 0, packetWithoutCrc.length);

        return new Crc16().matches(packetWithoutCrc, crc);
    }

    /**
     * Checks if the payload contains an end marker.
     *
     * @return true if the payload contains a valid end marker (ETX).
     */
    public boolean hasEndMarker() {
        return payload[payload.length - 3] == 3;
    }

    /**
     * Checks if the length of the bytes received matches the length stored in the packet.
     *
     * @return true if the bytes received match the expected byte count and false otherwise.
     */
    public boolean hasValidLength() {
        final int expectedPayloadLength = BitUtil.toUnsignedInt(payload[1]);
        return payload.length == expectedPayloadLength;
    }

    /**
     * Inspects the data and determines if the payload contains a valid start marker.
     *
     * @return true if the payload contains a valid start marker (STX) and false otherwise.
     */
    public boolean hasStartMarker() {
        return payload[0] == 2;
    }

    /**
     * Determine if the data in this packet is a valid packet.
     * This assumes that the header/sequence bytes have been parsed out already.
     *
     * @return true if there is a valid header, length, end, and the CRC is valid.
     */
    public boolean isValid() {
        return hasStartMarker() && hasValidLength() && hasEndMarker() && isCrcValid();
    }

    public int getPayloadLength() {
        return payload != null ? payload.length : 0;
    }

    public void resetReceivedCount() {
        this.receivedFrames = 0;
    }
}
