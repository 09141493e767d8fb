/*
 * TenCharRecordParser gets a serial, newline-separated shifted records and a Handler. The test
 * builds three lines and checks that only the past, full-length record reaches the single posted
 * list, with its two-digit value and hex timestamp decoded.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.k;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenbedex.fenbedex.background.sync.decode.SensorReading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TenCharRecordParserTest {
    private static final String SERIAL = "ABCDEFGHIJK";

    /** A record is the plain text shifted by the serial's characters, position by position. */
    private static String encode(String plain) {
        StringBuilder sb = new StringBuilder();
        // Each character gets the serial character at its position minus '0' added, so '8' + 'A' -
        // '0' gives 'I'.
        for (int i = 0; i < plain.length(); i++) sb.append((char) (plain.charAt(i) + SERIAL.charAt(i) - '0'));
        return sb.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void decodesRecordsAndDropsFutureAndShortOnes() throws Exception {
        long past = 0x5F000000L;
        // About 100000 seconds ahead of now, so this record is in the future whenever the test
        // runs.
        long future = System.currentTimeMillis() / 1000 + 100000;
        String text = encode("87" + Long.toHexString(past).toUpperCase()) + "\n"
                + encode("12" + Long.toHexString(future).toUpperCase()) + "\n" + "short\n";
        List<Object> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { got.add(msg.obj); }
        };
        // Called directly; the reply is only delivered once the main looper is idled.
        new TenCharRecordParser(SERIAL, text, handler).parseAndReply();
        ShadowLooper.idleMainLooper();

        // The first message holds the whole list; the future record and the short line are absent
        // from it.
        List<SensorReading> readings = (List<SensorReading>) got.get(0);
        assertEquals(1, readings.size());
        assertEquals(87f, readings.get(0).getValue(), 0f);
        assertEquals(past, readings.get(0).getTimestamp());
    }
}
