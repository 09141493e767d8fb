/*
 * Feeds each meter family's decoder the raw notifications its device would send, by pushing byte
 * frames into the callbacks of the manager its sync task builds, and checks the readings handed to
 * the shared listener. Results land in received, a map whose key in every test here equals the
 * type number given to the task's constructor: 1 in the glucose tests, 0 for clip doses and 5 for
 * weight. Expected timestamps are epoch seconds built by seconds() in the default time zone, so
 * the decoders are checked against local time. The export layouts are driven through
 * MultiFormatRecordParser, which posts its list to a main-looper Handler instead of the listener.
 */
package com.fenbedex.fenbedex.background.sync.decode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenbedex.fenbedex.background.sync.decode.device.ReadingDecoder;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DecodeSession;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.FenbedexSyncTask;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.ScaleSyncTask;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.k.MultiFormatRecordParser;
import com.fenbedex.fenbedex.background.sync.decode.glucose.GlucoseMeterSync;
import com.fenbedex.fenbedex.background.sync.decode.meter.RecordDecoder;
import com.fenbedex.fenbedex.monogram.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Each meter family's decoder fed the notifications its meter sends, as its sync task installs them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeterDecodingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    /**
     * Stays null until a decoder reports; JUnit makes a new test instance for each test, so each
     * test starts with null.
     */
    private Map<Integer, ArrayList<SensorReading>> received;
    private final BleSyncManager.BleSyncListener listener = new BleSyncManager.BleSyncListener() {
        @Override public void onConnected() { }
        @Override public void onDisconnected() { }
        @Override public void onConnecting() { }
        @Override public void onReady() { }
        @Override public void onError(String message) { }
        // Only data delivery matters here; the connection events are ignored.
        @Override public void onDataReceived(String address, Map<Integer, ArrayList<SensorReading>> data) { received = data; }
    };

    /**
     * Builds an eight-byte frame: a fixed first byte, the header byte, four payload bytes, a fixed
     * byte and a last byte left at 0.
     */
    private static byte[] fora(int header, int a, int b, int c, int d) {
        return new byte[]{0x51, (byte) header, (byte) a, (byte) b, (byte) c, (byte) d, (byte) 0xA3, 0};
    }

    @Test
    public void foraPagesBecomeGlycemiaAndZeroValuesAreDropped() {
        GlucoseMeterSync sync = new GlucoseMeterSync(app, device, 1, "FORA 6 CONNECT", listener);
        // date 2024-03-15: year 24 << 9 | month 3 << 5 | day 15 = 0x306F; time 08:30 = hour << 8 | minute
        for (byte[] frame : new byte[][]{fora(0x2B, 2, 0, 0, 0), fora(0x25, 0x6F, 0x30, 30, 8), fora(0x26, 123, 0, 0, 0),
                fora(0x25, 0x6F, 0x30, 31, 8), fora(0x26, 0, 0, 0, 0)}) {
            sync.getBleManager().getCallbacks().onDataReceived(device, frame);
        }
        // After the opening 0x2B frame, each 0x25 frame carries date and time and the 0x26 frame
        // after it carries the value; the date bytes arrive low byte first (0x6F then 0x30 gives
        // 0x306F) and the time arrives as minute then hour. The second record has value 0, so only
        // 123 at 08:30 survives and the 08:31 record is gone.
        ArrayList<SensorReading> readings = received.get(1);
        assertEquals(1, readings.size());
        assertEquals(123f, readings.get(0).getValue(), 0);
        assertEquals(seconds(8, 30), readings.get(0).getTimestamp());
    }

    private static long seconds(int hour, int minute) {
        // Uses the fixed day from the comment above; seconds are zeroed and milliseconds cleared
        // so the result is an exact whole second.
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 15, hour, minute, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis() / 1000;
    }

    @Test
    public void sureSyncDumpIsSplitOnItsMarkerOnceAllRecordsAreIn() {
        // The name is set on the shadow device as well as passed to the decoder.
        shadowOf(device).setName("Sure Sync157");
        ReadingDecoder sync = new ReadingDecoder(app, device, 1, 0, 0, "Sure Sync157", listener);
        // The dump is split across four notifications and the trailing CRLF completes it; each T
        // field reads month, day, year, hour, minute, so T0315240945 followed by 98 becomes 98 at
        // 09:45 on the test day.
        for (String frame : new String[]{"&D] 2", "&DZ 1 T0315240830 123 2167", " T0315240945 98 2167", "\r\n"}) {
            sync.getBleManager().getCallbacks().onDataReceived(device, frame.getBytes());
        }
        ArrayList<SensorReading> readings = received.get(1);
        // Both records are kept, in dump order.
        assertEquals(2, readings.size());
        assertEquals(98f, readings.get(1).getValue(), 0);
        assertEquals(seconds(9, 45), readings.get(1).getTimestamp());
    }

    @Test
    public void gluconextLastRecordEndsTheSyncWithItsAsciiFields() {
        FenbedexSyncTask sync = new FenbedexSyncTask(app, device, 1, 0, 0, "GNI1", listener);
        // value "123", time "0830", date "240315", 0x04 = last record
        sync.getBleManager().getCallbacks().onDataReceived(device, HexUtils.hexToBytes("02314209313233093038333009323430333135" + "04"));
        assertEquals(123f, received.get(1).get(0).getValue(), 0);
        assertEquals(seconds(8, 30), received.get(1).get(0).getTimestamp());
    }

    @Test
    public void meter2782SingleRecordUnpacksItsBitFields() {
        RecordDecoder sync = new RecordDecoder(app, device, 1, 0, 0, "2782", listener);
        sync.getBleManager().getCallbacks().onDataReceived(device, HexUtils.hexToBytes("01014FF8000001"));  // one record
        // day-1 14 and month-1 bits 10 | hour 8 | minute 30 | year 24, then value 0x07B
        sync.getBleManager().getCallbacks().onDataReceived(device, HexUtils.hexToBytes("01014FF80001" + "8E081E18" + "007B"));
        // 0x07B is 123, and the packed bytes give 08:30 on the test day.
        assertEquals(123f, received.get(1).get(0).getValue(), 0);
        assertEquals(seconds(8, 30), received.get(1).get(0).getTimestamp());
    }

    /** A clip line: two value digits and eight hex timestamp digits, each shifted by the serial's character. */
    private static String clipLine(String plain, String key, char flag) {
        StringBuilder line = new StringBuilder();
        // Subtracting '0' and adding the serial's character maps '0' to that character itself;
        // with serial CS04X123456, plain '7' at position 1 becomes 'S' + 7 = 'Z'.
        for (int i = 0; i < 10; i++) line.append((char) (plain.charAt(i) - '0' + key.charAt(i)));
        // The flag character is appended unshifted.
        return line.append(flag).toString();
    }

    @Test
    public void clipDosesGoThroughTheDecodeServiceWithHalfUnitsFlagged() throws Exception {
        String serial = "CS04X123456";
        DecodeSession session = new DecodeSession(app, device, 0, 0, 0, serial, listener);
        DeviceCallbacks clip = session.getBleManager().getCallbacks();
        // The session sees the connecting and ready events before any data, in the order a live
        // link gives them.
        clip.onDeviceConnecting(device);
        clip.onDeviceReady(device);
        // The first line the clip sends is its serial, which is the key the following dose lines
        // are shifted by.
        clip.onDataReceived(device, (serial + "\n").getBytes());
        // Two dose lines and an END line arrive in one notification: value 07 flagged Y comes back
        // as 3.5, value 04 flagged N comes back as 4, and the eight hex digits 6553F100 become the
        // timestamp.
        clip.onDataReceived(device, (clipLine("076553F100", serial, 'Y') + "\n" + clipLine("046553F1FF", serial, 'N') + "\nEND\n").getBytes());
        // Decoding is handed to DecodeService through a started intent; the test takes that intent
        // and runs onHandleIntent itself on the test thread.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DecodeService.class, intent).create().get().onHandleIntent(intent);
        // The result reaches the listener asynchronously, so this polls up to 100 times at 10 ms
        // while running main-looper work; if nothing arrives within about a second, received stays
        // null and the next line throws.
        for (int i = 0; i < 100 && received == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ArrayList<SensorReading> doses = received.get(0);
        assertEquals(3.5f, doses.get(0).getValue(), 0);
        assertEquals(0x6553F100L, doses.get(0).getTimestamp());
        assertEquals(4f, doses.get(1).getValue(), 0);
    }

    /** What the parser of the given export layout posts for the text or bytes. */
    private static SensorReading parsed(int type, String text, byte[] bytes) {
        // A one-element array lets the anonymous Handler store what it receives.
        List<?>[] posted = new List<?>[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { posted[0] = (List<?>) msg.obj; }
        };
        (text != null ? new MultiFormatRecordParser(type, text, handler) : new MultiFormatRecordParser(type, bytes, handler)).run();
        ShadowLooper.idleMainLooper();
        // Only the first posted reading is returned; an empty list would throw here.
        return (SensorReading) posted[0].get(0);
    }

    @Test
    public void exportRecordsKeepTheirFirstHourAndValuesAbove127() {
        // compact line: month 3, DDYY 1524 = 0x5F4, HHMM 0030 = 0x01E, value 123 = 0x07B, inside 3 + 6 filler characters
        SensorReading compact = parsed(4, "xxx35F401E07Byyyyyy\n", null);
        assertEquals(123f, compact.getValue(), 0);
        // Hour 00 stays hour 0 instead of being dropped or shifted.
        assertEquals(seconds(0, 30), compact.getTimestamp());

        // 33 bytes: 13 header bytes and a 20-byte record area, with the record copied 12 bytes
        // into that area.
        byte[] dump = new byte[13 + 20];   // header, then one record: year, month, day, hour - 1, minute, value
        byte[] record = {24, 3, 15, 7, 30, (byte) 200, 0};
        System.arraycopy(record, 0, dump, 13 + 12, record.length);
        SensorReading binary = parsed(5, null, dump);
        // (byte) 200 is -56 as a signed byte, so reading back 200 shows the value byte is taken as
        // unsigned.
        assertEquals(200f, binary.getValue(), 0);
        // The stored hour byte 7 plus 1 gives 08:30.
        assertEquals(seconds(8, 30), binary.getTimestamp());
    }

    @Test
    public void scaleWeightIsTheLittleEndianTenthsAtByte11() {
        ScaleSyncTask sync = new ScaleSyncTask(app, device, 5, "Digital Scale", listener);
        byte[] measurement = new byte[13];
        measurement[11] = (byte) 0xD2;  // 0x02D2 = 722 tenths
        measurement[12] = 0x02;
        sync.getBleManager().getCallbacks().onDataReceived(device, measurement);
        // A float tolerance is used because 722 / 10 is not exact in binary.
        assertEquals(72.2f, received.get(5).get(0).getValue(), 0.001);
    }
}
