package com.fenbedex.fenbedex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.background.sync.decode.DecodeService;
import com.fenbedex.fenbedex.monogram.HexUtils;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenvevik.devicesync.model.VerioSyncTest;
import com.fenbedex.fenbedex.api.request.AddProductRequest;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Each meter family synced from the scan loop MainActivity starts, the test playing the meter's side of the link. */
public class BleSyncTest extends AppFlow {
    static final UUID CCCD = uuid16(0x2902);
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Peer meter;

    static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    /** The meter: its GATT services, and the notifications it sends back for what the app writes. */
    static class Peer extends BluetoothGattCallback {
        interface Answer { void written(Peer meter, UUID characteristic, byte[] value); }

        final List<BluetoothGattService> services = new ArrayList<>();
        final Answer answer;
        BluetoothGattCallback app;
        BluetoothGatt gatt;

        Peer(Answer answer) {
            this.answer = answer;
        }

        /** A service whose characteristics can all be read, written, notified and indicated. */
        Peer service(UUID service, UUID... characteristics) {
            BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : characteristics) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0x3A, 0x11);
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, 0x11));
                s.addCharacteristic(c);
            }
            services.add(s);
            return this;
        }

        BluetoothGattCharacteristic find(UUID uuid) {
            for (BluetoothGattService s : services) if (s.getCharacteristic(uuid) != null) return s.getCharacteristic(uuid);
            throw new AssertionError(uuid);
        }

        Peer value(UUID characteristic, byte[] value) {
            find(characteristic).setValue(value);
            return this;
        }

        /** Notifies (or indicates) the frames in order, after the write being answered completes. */
        void send(UUID characteristic, byte[]... frames) {
            BluetoothGattCharacteristic c = find(characteristic);
            for (byte[] f : frames) new Handler(Looper.getMainLooper()).post(() -> app.onCharacteristicChanged(gatt, c, f));
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { app.onConnectionStateChange(g, s, n); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int s) { app.onCharacteristicRead(g, c, v, s); }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) {
            app.onDescriptorWrite(g, d, s);
            answer.written(this, CCCD, d.getCharacteristic().getUuid().toString().getBytes());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, s);
            answer.written(this, c.getUuid(), value);
        }

        /** Serves the device: connects it once the app opens its link. */
        void attach(BluetoothDevice device) {
            shadowOf(device).setGattConnectionInterceptor(g -> {
                gatt = g;
                app = shadowOf(g).getGattCallback();
                shadowOf(g).setGattCallback(this);
                for (BluetoothGattService s : services) {
                    shadowOf(g).addDiscoverableService(s);
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadowOf(g).allowCharacteristicNotification(c);
                }
                new Handler(Looper.getMainLooper()).post(() ->
                        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
            });
        }
    }

    @Before
    public void mainScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        AppState.getInstance().setToken(app, "seed-token-alice");
        AppState.getInstance().getDiabRecords().clear();   // fetched again, as on a fresh start
        VerioSyncTest.freshSdk();
        open(next(open(SplashScreenActivity.class)));   // MainActivity schedules the scan loop
    }

    @After
    public void logout() {
        if (meter != null && meter.gatt != null) {   // the meter goes away, ending the link its (shared) manager holds
            shadowOf(meter.gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        BackgroundScheduler.cancel();
    }

    /** Runs the main looper, its clock advancing, until done holds (at most 30 s of real time). */
    static void run(BooleanSupplier done) {
        boolean held = false;
        for (int i = 0; i < 3000 && !(held = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue("no answer in time", held);
    }

    private void register(String name, int productId, AppState.DeviceType type) {
        new AddProductRequest(productId, name, type, () -> { }, e -> { }).start();
        run(() -> AppState.getInstance().getDevices().stream().anyMatch(d -> name.equals(d.getId())));
    }

    /** The scanner reports the device advertising the service. */
    private BluetoothDevice advertise(String name, UUID service) {
        BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", name.length(), name.charAt(0) & 0xFF));
        shadowOf(device).setName(name);
        ByteBuffer ad = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{2, 1, 6, 17, 7})
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, ad.array()));
        run(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -60, 0));
        }
        return device;
    }

    /** Registers the meter, lets the scan find it, and waits for the records the server stored from it. */
    private void sync(String name, int productId, AppState.DeviceType type, Peer meter, int expected) {
        register(name, productId, type);
        int before = AppState.getInstance().getDiabRecords().size();
        this.meter = meter;
        meter.attach(advertise(name, meter.services.get(0).getUuid()));
        run(() -> AppState.getInstance().getDiabRecords().size() >= before + expected);
    }

    /** Yesterday at the given time (readings before the first fetched date, three months back, are dropped). */
    static Calendar time(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, -1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static DiabRecord at(Calendar time) {
        for (DiabRecord r : AppState.getInstance().getDiabRecords()) if (r.getDate().getTime() == time.getTimeInMillis()) return r;
        throw new AssertionError("no record at " + time.getTime());
    }

    private static float glycemia(int hour, int minute) {
        return at(time(hour, minute)).getGlucose().getValue();
    }

    private static int product(DiabRecord r) {
        return r.getGlucose() == null || r.getGlucose().getProduct() == null ? 0 : r.getGlucose().getProduct().getId();
    }

    private static String hex(byte[] value) {
        return HexUtils.bytesToHex(value);
    }

    private static byte[] fora(int header, int a, int b, int c, int d) {
        byte[] f = {0x51, (byte) header, (byte) a, (byte) b, (byte) c, (byte) d, (byte) 0xA3, 0};
        for (int i = 0; i < 7; i++) f[7] += f[i];
        return f;
    }

    @Test
    public void foraPagesAreUploadedAsGlycemiaAndOldOnesDropped() {
        UUID service = UUID.fromString("00001523-1212-efde-1523-785feabcd123"), port = UUID.fromString("00001524-1212-efde-1523-785feabcd123");
        Calendar old = time(7, 0);
        old.add(Calendar.MONTH, -4);
        Calendar[] dates = {time(8, 30), time(9, 45), old};
        int[] values = {123, 98, 140};
        Peer meter = new Peer((m, c, v) -> {
            if (!c.equals(port)) return;
            Calendar t = dates[v[2]];
            int date = (t.get(Calendar.YEAR) - 2000) << 9 | (t.get(Calendar.MONTH) + 1) << 5 | t.get(Calendar.DAY_OF_MONTH);
            if (v[1] == 0x2B) m.send(port, fora(0x2B, 3, 0, 0, 0));
            else if (v[1] == 0x25) m.send(port, fora(0x25, date, date >> 8, t.get(Calendar.MINUTE), t.get(Calendar.HOUR_OF_DAY)));
            else if (v[1] == 0x26) m.send(port, fora(0x26, values[v[2]], 0, 0, 0));
        }).service(service, port);
        sync("FORA 6 CONNECT", 152, AppState.DeviceType.blemeter, meter, 2);
        assertEquals(123f, glycemia(8, 30), 0);
        assertEquals(98f, glycemia(9, 45), 0);
        assertEquals(152, at(time(9, 45)).getGlucose().getProduct().getId());
        assertEquals(2, AppState.getInstance().getDiabRecords().stream().filter(r -> product(r) == 152).count());
    }

    static final UUID RACP = uuid16(0x2A52), MEASUREMENT = uuid16(0x2A18);

    /** A standard glucose meter holding 123 mg/dL at hour:30 and 98 mg/dL at hour+1:45 (as kg/L SFLOATs). */
    static Peer glucoseService(int hour) {
        int[][] stored = {{hour, 30, 123}, {hour + 1, 45, 98}};
        return new Peer((m, c, v) -> {
            if (!c.equals(RACP)) return;
            if (v[0] == 4) m.send(RACP, new byte[]{5, 0, (byte) stored.length, 0});
            if (v[0] != 1) return;
            for (int i = 0; i < stored.length; i++) {
                Calendar t = time(stored[i][0], stored[i][1]);
                int year = t.get(Calendar.YEAR), sfloat = 0xB000 | stored[i][2];
                m.send(MEASUREMENT, new byte[]{2, (byte) (i + 1), 0, (byte) year, (byte) (year >> 8), (byte) (t.get(Calendar.MONTH) + 1),
                        (byte) t.get(Calendar.DAY_OF_MONTH), (byte) stored[i][0], (byte) stored[i][1], 0, (byte) sfloat, (byte) (sfloat >> 8), 0x11});
            }
            m.send(RACP, new byte[]{6, 0, 1, 1});
        }).service(uuid16(0x1808), MEASUREMENT, uuid16(0x2A34), RACP);
    }

    private static void assertGlucoseServiceReadings(int hour) {
        assertEquals(123f, glycemia(hour, 30), 0.01);
        assertEquals(98f, glycemia(hour + 1, 45), 0.01);
    }

    @Test
    public void rocheReadingsAreUploadedAndTheTransferIsNotified() {
        Peer meter = glucoseService(10).service(uuid16(0x180A), uuid16(0x2A29), uuid16(0x2A24))
                .value(uuid16(0x2A29), "Roche".getBytes()).value(uuid16(0x2A24), "925".getBytes());
        sync("Accu-Chek 4711", 150, AppState.DeviceType.blemeter, meter, 2);
        assertGlucoseServiceReadings(10);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.data_transferred),
                shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
    }

    @Test
    public void isensReadsItsSoftwareRevisionThenItsReadings() {
        Peer meter = glucoseService(12).service(uuid16(0x180A), uuid16(0x2A28)).value(uuid16(0x2A28), "1.0".getBytes())
                .service(uuid16(0xFFF0), uuid16(0xFFF1));
        sync("CareSens 0815", 151, AppState.DeviceType.blemeter, meter, 2);
        assertGlucoseServiceReadings(12);
    }

    @Test
    public void contourReadingsAreUploaded() {
        sync("Contour7830", 116, AppState.DeviceType.blemeter, glucoseService(14), 2);
        assertGlucoseServiceReadings(14);
    }

    @Test
    public void sureSyncDumpIsUploaded() {
        UUID port = uuid16(0x4A5B);
        Peer meter = new Peer((m, c, v) -> {
            String stamp = String.format("T%1$tm%1$td%1$ty%1$tH%1$tM", time(16, 30)), later = String.format("T%1$tm%1$td%1$ty%1$tH%1$tM", time(17, 45));
            if (hex(v).startsWith("26445d")) m.send(port, "&D] 2".getBytes());
            if (hex(v).startsWith("26445a")) m.send(port, ("&DZ 1 " + stamp + " 123 2167").getBytes(), (" " + later + " 98 2167").getBytes(), "\r\n".getBytes());
        }).service(UUID.fromString("11223344-5566-7788-99aa-bbccddeeff00"), port);
        sync("Sure Sync157", 153, AppState.DeviceType.blemeter, meter, 2);
        assertEquals(123f, glycemia(16, 30), 0);
        assertEquals(98f, glycemia(17, 45), 0);
    }

    @Test
    public void meter2782RecordIsUploaded() {
        UUID control = uuid16(0xFEE1), notify = uuid16(0xFEE2), data = uuid16(0xFEE3);
        Calendar t = time(18, 30);
        int month = t.get(Calendar.MONTH);
        byte[] record = {1, 1, 0x4F, (byte) 0xF8, 0, 1, (byte) ((month & 3) << 6 | (t.get(Calendar.DAY_OF_MONTH) - 1)),
                (byte) ((month >> 2) << 6 | 18), 30, (byte) (t.get(Calendar.YEAR) - 2000), 0, 123};
        Peer meter = new Peer((m, c, v) -> {
            if (c.equals(control) && v[0] == 0) m.send(notify, "2782".getBytes());
            if (c.equals(data) && hex(v).equals("b0070000b7")) m.send(notify, HexUtils.hexToBytes("01014FF8000001"));
            if (c.equals(data) && hex(v).startsWith("b00701")) m.send(notify, record);
        }).service(uuid16(0xFEE0), control, notify, data);
        sync("2782-0001", 154, AppState.DeviceType.blemeter, meter, 1);
        assertEquals(123f, glycemia(18, 30), 0);
    }

    static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
            RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    @Test
    public void gluconextInfraredRecordIsUploaded() {
        // value "123", time "1930", date YYMMDD as ASCII fields; 0x04 ends the last record
        String record = "023142" + "09" + hex("123".getBytes()) + "09" + hex("1930".getBytes())
                + "09" + hex(String.format("%1$ty%1$tm%1$td", time(19, 30)).getBytes()) + "04";
        Peer meter = new Peer((m, c, v) -> {
            if (hex(v).equals("0b0d")) m.send(TX, HexUtils.hexToBytes("0b060406"));
            if (hex(v).equals("600d")) m.send(TX, HexUtils.hexToBytes("6006" + "00000000" + hex("1".getBytes()) + "000000" + "0406"));
            if (hex(v).equals("61093109")) m.send(TX, HexUtils.hexToBytes(record));
        }).service(UART, RX, TX);
        sync("GNI1-0042", 101, AppState.DeviceType.gluconext, meter, 1);
        assertEquals(123f, glycemia(19, 30), 0);
    }

    @Test
    public void silentMeterEndsInTheTransferFailedNotification() {
        register("GNI1-0043", 101, AppState.DeviceType.gluconext);
        meter = new Peer((m, c, v) -> { }).service(UART, RX, TX);
        meter.attach(advertise("GNI1-0043", UART));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        run(() -> shadowOf(notifications).getNotification(0) != null);
        assertEquals(app.getString(R.string.transfer_failed_start_over),
                shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
    }

    /** A clip line: two value digits and eight hex timestamp digits, each shifted by the serial's character. */
    private static String clipLine(String plain, String key, char flag) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 10; i++) line.append((char) (plain.charAt(i) - '0' + key.charAt(i)));
        return line.append(flag).toString();
    }

    /** The system starts the decoding service the session asks for. */
    private void decode() {
        Intent[] decode = new Intent[1];
        run(() -> (decode[0] = shadowOf(app).getNextStartedService()) != null && decode[0].getComponent() != null
                && decode[0].getComponent().getClassName().equals(DecodeService.class.getName()));
        Robolectric.buildIntentService(DecodeService.class, decode[0]).create().startCommand(0, 1);
    }

    @Test
    public void gluconextCableRelaysAnUltra2DumpThatIsUploaded() {
        // a header line, then a reading: date at 9, time at 20, no 'C' (control) at 34, value at 36; EOT ends the dump
        String line = String.format("P \"TUE\",\"%1$tm/%1$td/%1$ty\",\"%1$tH:%1$tM:00   \",\"  123 \",\"00\" 0000", time(21, 30));
        Peer cable = new Peer((m, c, v) -> {
            if (new String(v).equals("ULTRA2")) m.send(TX, ("P 001,\"SN\",\"MG/DL \"\n" + line + "\n\u0004").getBytes());
        }).service(UART, RX, TX);
        register("GNA1-0042", 160, AppState.DeviceType.gluconext);
        meter = cable;
        cable.attach(advertise("GNA1-0042", UART));
        decode();
        run(() -> AppState.getInstance().getDiabRecords().stream().anyMatch(r -> product(r) == 160));
        assertEquals(123f, glycemia(21, 30), 0);
    }

    @Test
    public void clipDosesAreUploadedAndTheReminderScheduled() throws Exception {
        String serial = "CS04X123456";
        String seconds = String.format("%08X", time(20, 30).getTimeInMillis() / 1000);
        Peer clip = new Peer((m, c, v) -> {
            if (new String(v).equals("CLIP")) m.send(TX, (serial + "\n").getBytes(),
                    (clipLine("07" + seconds, serial, 'Y') + "\nEND\n").getBytes());
        }).service(UART, RX, TX);
        register(serial, 13, AppState.DeviceType.clipsuline);
        meter = clip;
        clip.attach(advertise(serial, UART));
        decode();
        run(() -> AppState.getInstance().getSyncDeviceId(app) != null);
        assertEquals(3.5f, at(time(20, 30)).getInsulinFast().getValue(), 0);
        assertEquals(serial, AppState.getInstance().getSyncDeviceId(app));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void scaleWeightIsUploadedWithTheBmi() {
        UUID measurement = uuid16(0x2A9C);
        byte[] weight = new byte[13];
        weight[11] = (byte) 0xD2;  // 0x02D2 = 722 tenths of a kg
        weight[12] = 0x02;
        Peer scale = new Peer((m, c, v) -> {
            if (c.equals(CCCD)) m.send(measurement, weight);
        }).service(uuid16(0x181B), measurement);
        sync("Digital Scale", 140, AppState.DeviceType.scale, scale, 1);
        DiabRecord r = AppState.getInstance().getDiabRecords().stream().filter(d -> d.getWeight() != null).findFirst().get();
        assertEquals(72.2f, r.getWeight(), 0.001);
        float height = AppState.getInstance().getPrimaryConfig().getProfile().getHeight();
        assertEquals(ImperialConverter.calculateBmi(height, 72.2f), r.getBmi(), 0.01);
    }

    @Test
    public void verioSyncWritesTheObjectivesAndUploadsTheUncorruptedRecords() throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("OneTouch K4E7F2A1");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        run(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) cb.onLeScan(device, -60, new byte[62]);
        run(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        VerioSyncTest.Meter verio = VerioSyncTest.attachMeter(device, VerioSyncTest.premiumKey(new byte[16]));
        run(() -> AppState.getInstance().getDiabRecords().stream().filter(r -> product(r) == 135).count() == 2);
        assertEquals(80, (int) verio.targets.get(11));     // LOW: the average objective's low
        assertEquals(180, (int) verio.targets.get(16));    // AFTER_MEAL_HIGH: the post-meal objective's high
        List<Float> values = new ArrayList<>();   // newest first; the meter's corrupted 10:00 record is dropped
        for (DiabRecord r : AppState.getInstance().getDiabRecords()) if (product(r) == 135) values.add(r.getGlucose().getValue());
        assertEquals(Arrays.asList(110f, 150f), values);
    }

    @Test
    public void unknownDeviceIsBroadcastForRegistration() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { received.add(intent); }
        }, new IntentFilter("TraceServiceImpl.UPDATE"));
        BluetoothDevice device = advertise("CareSens 0815", uuid16(0x1808));
        run(() -> !received.isEmpty());
        assertEquals(10, received.get(0).getIntExtra("result_code", 0));
        assertEquals(device, received.get(0).getParcelableExtra("data"));
    }
}
