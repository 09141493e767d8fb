/*
 * Tests the packet layer on both sides. Crc16 must give a known check value. An OutgoingPacket is
 * split by nextFrame into DataFrames, and a ResponsePacket fed those frames with addFrame must
 * rebuild the same payload. A meter answer built here with a real CRC must yield its data bytes
 * only when the CRC holds and the status byte accepts it. For refused answers, getError must
 * report the matching OneTouchError.
 */
package com.fenvevik.devicesync.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvevik.devicesync.crc.Crc16;
import com.fenvevik.devicesync.enumeration.OneTouchError;

import org.junit.Test;

public class PacketFramingTest {

    /** A meter's answer: STX, length, 0, link control, status, data, ETX, CRC (little endian). */
    private static byte[] answer(int status, int... data) {
        // The eight extra bytes are STX, length, a zero byte, link control, status, ETX and two
        // CRC bytes; two data bytes give a 10-byte packet with p[1] = 10, and p[2] stays zero from
        // array initialisation.
        byte[] p = new byte[data.length + 8];
        p[0] = 2;
        p[1] = (byte) p.length;
        p[3] = 4;
        p[4] = (byte) status;
        for (int i = 0; i < data.length; i++) p[5 + i] = (byte) data[i];
        p[p.length - 3] = 3;
        // The CRC covers every byte up to and including ETX, and is written low byte first into
        // the last two slots.
        byte[] crc = new Crc16().computeCrc(java.util.Arrays.copyOf(p, p.length - 2));
        p[p.length - 2] = crc[0];
        p[p.length - 1] = crc[1];
        return p;
    }

    /**
     * Puts byte 1 ahead of the packet as a frame header and feeds that one frame to an empty
     * ResponsePacket, so extractPayload sees the answer the way it would arrive over the link.
     */
    private static ResponsePacket received(byte[] packet) {
        byte[] frame = new byte[packet.length + 1];
        frame[0] = 1;
        System.arraycopy(packet, 0, frame, 1, packet.length);
        ResponsePacket in = new ResponsePacket(new byte[0]);
        in.addFrame(new DataFrame(frame));
        return in;
    }

    @Test
    public void crcIsCcittFalseInLittleEndian() {
        // 0x29B1 is the standard CRC-16/CCITT-FALSE check value for "123456789"; the expected
        // array holds it low byte first.
        assertArrayEquals(new byte[]{(byte) 0xB1, 0x29}, new Crc16().computeCrc("123456789".getBytes()));
    }

    @Test
    public void requestIsSplitInto20ByteFramesThatReassembleIntoAValidPacket() {
        // 25 data bytes are expected to need exactly two frames, the first a full 20 bytes.
        byte[] data = new byte[25];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        OutgoingPacket out = new OutgoingPacket(data);
        DataFrame first = out.nextFrame(), second = out.nextFrame();
        assertNull(out.nextFrame());
        assertEquals(20, first.getData().length);
        assertEquals(0x02, first.getData()[0]);
        assertEquals(0x41, second.getData()[0]);
        assertEquals((byte) 0x82, first.getAckHeader()[0]);
        assertFalse(new DataFrame(new byte[]{(byte) 0x81}).isWellFormed());

        ResponsePacket in = new ResponsePacket(new byte[0]);
        in.addFrame(first);
        // With only the first frame added the sequence is incomplete, so validity and payload are
        // read only after the second frame arrives.
        assertFalse(in.hasMatchingSequence());
        in.addFrame(second);
        assertTrue(in.hasMatchingSequence());
        assertTrue(in.isValid());
        assertArrayEquals(out.getPayload(), in.getPayload());
    }

    @Test
    public void packetsEndingOnAFrameBoundarySendEveryByteInTheFramesTheyAnnounce() {
        // The expected frame counts fit 19 packet bytes per 20-byte frame: 19 bytes fill 1 frame,
        // 39 need 19 + 19 + 1, so 3.
        for (int[] sizeAndFrames : new int[][]{{13, 1}, {33, 3}}) {   // packets of 19 and 39 bytes
            OutgoingPacket out = new OutgoingPacket(new byte[sizeAndFrames[0]]);
            ResponsePacket in = new ResponsePacket(new byte[0]);
            int frames = 0;
            // frames++ runs in the update step after addFrame, so it counts only the non-null
            // frames.
            for (DataFrame frame = out.nextFrame(); frame != null; frame = out.nextFrame(), frames++) in.addFrame(frame);
            assertEquals(sizeAndFrames[1], frames);
            assertTrue(in.hasMatchingSequence());
            assertTrue(in.isValid());
            assertArrayEquals(out.getPayload(), in.getPayload());
        }
    }

    @Test
    public void payloadOnlyFromAnIntactAcceptedAnswer() {
        byte[] ok = answer(0x06, 0x34, 0x12);
        assertArrayEquals(new byte[]{0x34, 0x12}, received(ok).extractPayload(ok));

        byte[] damaged = ok.clone();
        // Flipping the lowest bit of the last CRC byte must make extractPayload return null.
        damaged[damaged.length - 1] ^= 1;
        assertNull(received(damaged).extractPayload(damaged));

        // An answer with status 0x07 and no data gives no payload and is expected to set
        // OPERATION_FAILED.
        byte[] refused = answer(0x07);
        ResponsePacket notAuthorized = received(refused);
        assertNull(notAuthorized.extractPayload(refused));
        assertEquals(OneTouchError.OPERATION_FAILED, notAuthorized.getError());

        byte[] lowPower = answer(0x0A);
        ResponsePacket power = received(lowPower);
        assertNull(power.extractPayload(lowPower));
        assertEquals(OneTouchError.INSUFFICIENT_POWER, power.getError());
    }
}
