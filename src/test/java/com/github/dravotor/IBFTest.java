/*
 * Builds IBF byte streams in memory and checks what IBF reads from them. The streams hold
 * big-endian framed records, each carrying a size and a payload checksum. ibfFile lays out a
 * version record, 46 raw bytes, 14 one-byte section records and then any log records. The tests
 * check the parsed version, then use a LogRecordVisitor to confirm that only basal and bolus
 * details reach their visit methods. A corrupted checksum or a truncated stream must make the IBF
 * constructor throw IOException.
 */
package com.github.dravotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.github.dravotor.logrecord.BasalLogRecordDetails;
import com.github.dravotor.logrecord.BolusLogRecordDetails;
import com.github.dravotor.logrecord.LogRecord;
import com.github.dravotor.logrecord.LogRecordVisitor;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class IBFTest {

    /** A framed record: u16 BE size, payload, u16 BE sum of the payload bytes. */
    public static byte[] record(byte[] payload) {
        // The checksum adds the payload bytes as unsigned values and is stored as a short, so it
        // wraps modulo 65536.
        int sum = 0;
        for (byte b : payload) sum += b & 0xFF;
        // The size field counts the payload plus the two checksum bytes, not itself; a 3-byte
        // payload gives size 5 and a 7-byte record.
        return ByteBuffer.allocate(payload.length + 4).putShort((short) (payload.length + 2))
                .put(payload).putShort((short) sum).array();
    }

    /** A log record of the given type and history kind at the time, followed by the details. */
    public static byte[] logRecord(int type, int kind, LocalDateTime t, byte[] details) {
        // The 29 header bytes are type, an int, two shorts, day, month, year as u16, second,
        // minute, hour, a zero byte, the int 1000, the kind as an int and two shorts. They are
        // little endian, unlike the big-endian framing around them.
        ByteBuffer b = ByteBuffer.allocate(29 + details.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) type).putInt(7).putShort((short) 0).putShort((short) 0)
                .put((byte) t.getDayOfMonth()).put((byte) t.getMonthValue()).putShort((short) t.getYear())
                .put((byte) t.getSecond()).put((byte) t.getMinute()).put((byte) t.getHour())
                .put((byte) 0).putInt(1000).putInt(kind).putShort((short) 0).putShort((short) 0).put(details);
        return record(b.array());
    }

    /** Units are hundredths: basal rate (u32 LE, u16, s16 LE percent), bolus (u32 LE, 3 × u16). */
    public static byte[] basal(LocalDateTime t, int hundredths) {
        // Only the first int of the 8 detail bytes is set, so 85 hundredths are expected to read
        // back as 0.85 units.
        return logRecord(3, 0x08, t, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(hundredths).array());
    }

    public static byte[] bolus(LocalDateTime t, int hundredths) {
        return logRecord(3, 0x04, t, ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putInt(hundredths).array());
    }

    /** The file: versions (IBF 1.2.3), 46 bytes, basal programs, settings, 11 profiles, descriptions, logs. */
    public static byte[] ibfFile(byte[]... logs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first three shorts, 1, 2 and 3, are what the test expects to read back as version
        // "1.2.3"; the remaining bytes of the 28 stay zero.
        out.write(record(ByteBuffer.allocate(28).putShort((short) 1).putShort((short) 2).putShort((short) 3)
                .putShort((short) 2).putShort((short) 0).putShort((short) 0).put("INSULET".getBytes()).array()));
        out.write(new byte[46]);
        // 14 one-byte records stand in for basal programs, settings, 11 profiles and descriptions,
        // since 1 + 1 + 11 + 1 = 14.
        for (int i = 0; i < 14; i++) out.write(record(new byte[]{(byte) i}));
        for (byte[] log : logs) out.write(log);
        return out.toByteArray();
    }

    /**
     * Records whose details are neither basal nor bolus add nothing to the list, which is what
     * otherTypesAndKindsAreNotVisited relies on.
     */
    private static List<String> visited(IBF ibf) {
        List<String> seen = new ArrayList<>();
        for (LogRecord r : ibf.logRecords()) {
            r.accept(new LogRecordVisitor() {
                @Override public void visit(BasalLogRecordDetails d) { seen.add("basal " + d.units() + " " + r.timestamp()); }
                @Override public void visit(BolusLogRecordDetails d) { seen.add("bolus " + d.units() + " " + r.timestamp()); }
            });
        }
        return seen;
    }

    @Test
    public void readsBasalAndBolusEntries() throws IOException {
        IBF ibf = new IBF(new ByteArrayInputStream(ibfFile(
                basal(LocalDateTime.of(2026, 3, 1, 8, 30, 15), 85),
                bolus(LocalDateTime.of(2026, 3, 1, 12, 5, 0), 450))));
        assertEquals("1.2.3", ibf.version().toString());
        // 450 hundredths print as 4.5, and LocalDateTime.toString drops zero seconds, giving
        // "12:05".
        assertEquals(List.of("basal 0.85 2026-03-01T08:30:15", "bolus 4.5 2026-03-01T12:05"), visited(ibf));
    }

    @Test
    public void otherTypesAndKindsAreNotVisited() throws IOException {
        LocalDateTime t = LocalDateTime.of(2026, 3, 1, 8, 0);
        // The records differ from basal and bolus by type or kind; all three must still be read,
        // yet none visited.
        IBF ibf = new IBF(new ByteArrayInputStream(ibfFile(
                logRecord(5, 0x08, t, new byte[8]), logRecord(3, 0x10, t, new byte[0]),
                logRecord(3, 0x1000, t, new byte[]{40, 0, 0, 0}))));
        assertEquals(3, ibf.logRecords().size());
        assertEquals(List.of(), visited(ibf));
    }

    @Test
    public void badChecksumIsAnIOException() throws IOException {
        byte[] file = ibfFile(bolus(LocalDateTime.of(2026, 3, 1, 12, 0), 100));
        // Incrementing the final byte alters the low byte of the last record's checksum.
        file[file.length - 1]++;
        assertThrows(IOException.class, () -> new IBF(new ByteArrayInputStream(file)));
    }

    @Test
    public void truncatedFileIsAnIOException() throws IOException {
        byte[] file = ibfFile(bolus(LocalDateTime.of(2026, 3, 1, 12, 0), 100));
        // Dropping the last three bytes leaves the final record shorter than its size field
        // claims.
        assertThrows(IOException.class, () -> new IBF(new ByteArrayInputStream(file, 0, file.length - 3)));
    }
}
