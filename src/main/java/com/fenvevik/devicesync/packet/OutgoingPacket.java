package com.fenvevik.devicesync.packet;

import com.fenvevik.devicesync.crc.Crc16;

/**
 * Represents an outgoing data packet.
 *
 */
public class OutgoingPacket extends BasePacket {

    private int frameIndex = 0;

    /** The current frame. */
    private DataFrame currentFrame;

    public OutgoingPacket(final byte[] payload) {
        super();
        this.payload = new byte[payload.length + 6];
        this.payload[0] = 2;
        this.payload[1] = (byte)this.payload.length;
        this.payload[2] = 0x0;
        int currentIndex = 3;
        for (byte p : payload) {
            this.payload[currentIndex] = p;
            currentIndex++;
        }
        this.payload[currentIndex] = 3;
        currentIndex++;

        final byte[] packetWithoutCrc = new byte[this.payload.length - 2];
        // Add CRC
        System.arraycopy(this.payload, 0, packetWithoutCrc, 0, this.payload.length - 2);
        final byte[] crc = new Crc16().computeCrc(packetWithoutCrc);
        this.payload[currentIndex] = crc[0];
        this.payload[currentIndex + 1] = crc[1];
        setFrameCount(getExpectedFrameCount());
        for (int i = 0; i < frameCount; i++) {
            frames.add(new DataFrame(buildFrame(i)));
        }
    }

    /**
     * Builds the frame for the given index.
     *
     * @param frameIndex the frame index to build.
     * @return the frame for the given index.
     */
    public byte[] buildFrame(final int frameIndex) {
        int totalFramesRequired = (getPayloadLength() + 18) / 19;
        byte[] frame = null;

        if (frameIndex < totalFramesRequired) {
            //Add the header byte and set of data (less one for the header byte)
            final int startIndex = frameIndex * 19;
            final int remainingBytes = getPayloadLength() - startIndex;
            final int bytesToSend = Math.min(remainingBytes, 19);
            frame = new byte[bytesToSend + 1];
            if (frameIndex == 0) {
                frame[0] = 0;
                frame[0] = (byte) ((int) frame[0] | totalFramesRequired);
            } else {
                frame[0] = 64;
                frame[0] = (byte) (((int) frame[0]) | frameIndex);
            }
            System.arraycopy(payload, startIndex, frame, 1, bytesToSend);
        }

        return frame;
    }

    /**
     * Obtains the next frame and advances the frame index.
     *
     * @return the next frame or null if there are no more frames.
     */
    public DataFrame nextFrame() {
        currentFrame = null;
        if (frameIndex < frames.size()) {
            currentFrame = frames.get(frameIndex);
            frameIndex++;
        }
        return currentFrame;
    }

    /**
     * @return the current frame.
     */
    public DataFrame getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Resets the frame index to the beginning so that it can be used again.
     */
    public void resetFrameIndex() {
        frameIndex = 0;
    }
}
