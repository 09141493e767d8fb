package com.fenvevik.devicesync.packet;

import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.enumeration.ResultStatus;

/**
 * Represents an incoming response packet.
 *
 */
public class ResponsePacket extends BasePacket {

    private ResultStatus status;

    public ResponsePacket(byte[] payload) {
        this.payload = payload;
    }

    private void parseStatus() {
        switch (payload[4]) {

            case 0x06:
                status = ResultStatus.OK;
                break;

            case 0x07:
                status = ResultStatus.NOT_AUTHORIZED;
                break;

            case 0x08:
                status = ResultStatus.NOT_SUPPORTED;
                break;

            case 0x09:
                status = ResultStatus.INVALID_PARAMETERS;
                break;

            case 0x0A:
                status = ResultStatus.INSUFFICIENT_POWER;
                break;

            case 0x0F:
                status = ResultStatus.FAILED;
                break;

        }
    }

    /**
     * Extracts the data following the status byte (index 4), leaving out the trailing end marker
     * and CRC bytes.
     *
     * @return the payload or null if extraction cannot occur here.
     */
    public byte[] extractPayload(final byte[] packet) {
        byte[] extractedPayload = null;
        parseStatus();
        if (isValid()) {
            if (status == ResultStatus.OK) {
                if (payload.length >= 8) {
                    extractedPayload = new byte[packet.length - 8];
                    int currentIndex = 0;
                    for (int startIndex = 5; startIndex < packet.length - 3; startIndex++) {
                        extractedPayload[currentIndex] = packet[startIndex];
                        currentIndex++;
                    }
                }
            }
        }
        return extractedPayload;
    }

    /**
     * Obtains the error from the response status.
     *
     * @return the OneTouch error code.
     */
    public OneTouchError getError() {
        OneTouchError error;
        switch(status) {
            case INVALID_PARAMETERS:
                error = OneTouchError.INVALID_PARAMETER;
                break;
            case INSUFFICIENT_POWER:
                error = OneTouchError.INSUFFICIENT_POWER;
                break;
            default:
                error = OneTouchError.OPERATION_FAILED;
        }
        return error;
    }

    /**
     * Checks if this packet has a matching sequence. (Sequence should be the last frame received).
     *
     * @return true if the current packet header and the received frames are the same.
     */
    public boolean hasMatchingSequence() {
        return header == receivedFrames;
    }
}
