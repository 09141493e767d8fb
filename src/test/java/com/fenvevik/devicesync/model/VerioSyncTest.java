package com.fenvevik.devicesync.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;

import com.fenvevik.devicesync.crc.Crc16;
import com.fenvevik.devicesync.communication.TargetRangeWriter;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceManagerState;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.listener.OneTouchDeviceManagerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A Verio Reflect stand-in answers the SDK's framed protocol through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerioSyncTest {

    private static final UUID SERVICE = UUID.fromString("af9df7a1-e595-11e3-96b4-0002a5d5c51b");
    private static final String DIE_ID = "0123456789ABCDEF";
    private static final long Y2000 = 946684800L;

    /** The meter's side: request frames in, answer frames out. */
    static class Meter extends BluetoothGattCallback {
        final Map<Integer, Integer> targets = new HashMap<>();
        final BluetoothGattCharacteristic notify;
        final byte[] expectedKey;
        BluetoothGattCallback app;
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int framesLeft;
        int writeRequests;
        boolean premium;

        Meter(BluetoothGattCharacteristic notify, byte[] expectedKey) {
            this.notify = notify;
            this.expectedKey = expectedKey;
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { app.onConnectionStateChange(g, s, n); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorWrite(g, d, s); }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            byte[] reply = null;
            if ((frame[0] & 0xC0) != 0x80) {                       // not the app's ACK
                if ((frame[0] & 0xC0) == 0) framesLeft = frame[0] & 0x3F;
                request.write(frame, 1, frame.length - 1);
                if (--framesLeft == 0) {
                    reply = answer(request.toByteArray());
                    request.reset();
                }
            }
            app.onCharacteristicWrite(gatt, c, status);
            if (reply != null) {
                int n = (reply.length + 18) / 19;
                for (int i = 0; i < n; i++) {
                    byte[] f = new byte[Math.min(19, reply.length - i * 19) + 1];
                    f[0] = (byte) (i == 0 ? n : 0x40 | i);
                    System.arraycopy(reply, i * 19, f, 1, f.length - 1);
                    notify.setValue(f);
                    app.onCharacteristicChanged(gatt, notify);
                }
            }
        }

        byte[] answer(byte[] p) {
            byte[] crc = new Crc16().computeCrc(Arrays.copyOf(p, p.length - 2));
            assertTrue(p[p.length - 2] == crc[0] && p[p.length - 1] == crc[1] && p[p.length - 3] == 3);
            int op = p[4] & 0xFF;
            boolean secure = p[3] == 3;
            switch (op) {
                case 0xE6: return packet(6, DIE_ID.getBytes(StandardCharsets.UTF_16LE));
                case 0x11:
                    premium = Arrays.equals(Arrays.copyOfRange(p, 5, 21), expectedKey);
                    return packet(premium ? 6 : 7);
                case 0x0A:
                    if (p[5] == 1) {                                  // write target
                        writeRequests++;
                        if (!secure || !premium) return packet(7);
                        targets.put((int) p[6], (p[7] & 0xFF) | (p[8] & 0xFF) << 8);
                        return packet(6, p[7], p[8], 0, 0);
                    }
                    return packet(6, 42, 0, 0, 0);                    // test counter: newest is #42
                case 0x27: return packet(6, 3, 0);                    // three records stored
                case 0xB5: {                                          // bulk records from p[5], p[7] of them
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int[][] stored = {{900, 110, 0}, {600, 95, 1}, {300, 150, 0}};  // minutes after 2022, mg/dL, corrupt
                    for (int i = p[5]; i < p[5] + p[7]; i++) {
                        long seconds = 1640995200L - Y2000 + stored[i][0] * 60L;
                        out.write(new byte[]{0, 0, (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16),
                                (byte) (seconds >> 24), (byte) stored[i][1], 0, 0, 0, 0, 0, 0, (byte) stored[i][2]}, 0, 14);
                    }
                    return packet(6, out.toByteArray());
                }
                case 0x20: return packet(6);                          // clock set
                default: return packet(8);
            }
        }

        static byte[] packet(int status, int... data) {
            byte[] b = new byte[data.length];
            for (int i = 0; i < data.length; i++) b[i] = (byte) data[i];
            return packet(status, b);
        }

        static byte[] packet(int status, byte[] data) {
            byte[] p = new byte[data.length + 8];
            p[0] = 2;
            p[1] = (byte) p.length;
            p[3] = 4;
            p[4] = (byte) status;
            System.arraycopy(data, 0, p, 5, data.length);
            p[p.length - 3] = 3;
            byte[] crc = new Crc16().computeCrc(Arrays.copyOf(p, p.length - 2));
            p[p.length - 2] = crc[0];
            p[p.length - 1] = crc[1];
            return p;
        }
    }

    /** What the meter expects after the die id: AES of the key expanded as the premium-mode scheme says. */
    private static byte[] premiumKey(byte[] aesKey) throws Exception {
        byte[] r = new byte[8];
        for (int i = 0; i < 8; i++) r[i] = (byte) Integer.parseInt(DIE_ID.substring(14 - 2 * i, 16 - 2 * i), 16);
        byte[] half = {r[2], r[3], r[4], r[5], r[6], r[7], r[0], r[1]};
        byte[] expanded = Arrays.copyOf(half, 16);
        System.arraycopy(half, 0, expanded, 8, 8);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return aes.doFinal(expanded);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Meter meter;
    private BloodGlucoseRecordResponse response;
    private OneTouchError failure;

    /** Scans, finds the advertised meter, pairs, writes the targets and reads the records, as TaskController does. */
    private void sync(byte[] meterKey) throws Exception {
        OneTouchDeviceManager manager = OneTouchDeviceManager.getInstance(app);
        manager.setAutoClockSync(true);
        manager.addListener(new OneTouchDeviceManagerListener() {
            @Override public void onDeviceConnected(OneTouchDevice device) { }
            @Override public void onStateChanged(OneTouchDeviceManagerState state) { }
            @Override public void onScanComplete(List<OneTouchDevice> devices, OneTouchError e) { }

            @Override
            public void onDeviceFound(OneTouchDevice found) {
                manager.pair(app, found, new CompletionListener<Void>() {
                    @Override
                    public void onSuccess(OneTouchDevice device) {
                        int[] values = {70, 180, 80, 130, 90, 160};     // LOW, HIGH, before/after meal low/high
                        for (BloodGlucoseTargetType type : BloodGlucoseTargetType.values()) {
                            device.operations().setBloodGlucoseTarget(app, type, values[type.ordinal()], new CompletionListener<Void>() {
                                @Override public void onFailure(OneTouchError error) { failure = error; }
                            });
                        }
                        device.operations().getBloodGlucoseRecords(app, null, null,
                                new CompletionListener<BloodGlucoseRecordResponse>() {
                                    @Override
                                    public void onSuccess(OneTouchDevice d, BloodGlucoseRecordResponse r) { response = r; }
                                });
                    }
                });
            }
        });
        manager.scanForDevices(app, -1);

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("OneTouch K4E7F2A1");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[62]);
        attachMeter(device, meterKey);
    }

    /** Serves the meter on the link the SDK opened to the device, then connects it. */
    private void attachMeter(BluetoothDevice device, byte[] meterKey) {

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                UUID.fromString("af9df7a2-e595-11e3-96b4-0002a5d5c51b"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString("af9df7a3-e595-11e3-96b4-0002a5d5c51b"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        meter = new Meter(notify, meterKey);
        meter.app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(meter);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void bluetoothOn() {
        // The manager checks the licence on creation; the SDK reads the server address once per process.
        if (System.getProperty("fenbedex.server") == null) System.setProperty("fenbedex.server", "http://127.0.0.1:40443");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void targetWriteIsNotSentWhenTheMeterRefusesPremiumMode() throws Exception {
        OneTouchBaseDeviceManager.mPairedDevices = new HashMap<>();
        OneTouchDevice device = new OneTouchDeviceBuilder().setAddress("00:11:22:33:44:66")
                .setDeviceType(OneTouchDeviceType.VERIO_REFLECT).build();
        new TargetRangeWriter(app, new CompletionNotifier(new CompletionListener<Integer>() {
            @Override public void onFailure(OneTouchError error) { failure = error; }
        }, app), device, BloodGlucoseTargetType.LOW, 70).execute(null);
        attachMeter(adapter.getRemoteDevice("00:11:22:33:44:66"), premiumKey(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}));
        assertEquals(OneTouchError.OPERATION_FAILED, failure);
        assertEquals(0, meter.writeRequests);
    }

    @Test
    public void verioReflectSyncWritesTargetsAfterPremiumModeAndReadsRecords() throws Exception {
        sync(premiumKey(new byte[16]));
        assertEquals(6, meter.targets.size());
        assertEquals(70, (int) meter.targets.get(11));                // LOW on a Reflect
        assertEquals(160, (int) meter.targets.get(16));               // AFTER_MEAL_HIGH
        assertNull(failure);
        assertNotNull(response);
        List<BloodGlucoseRecord> records = response.getBloodGlucoseRecords();
        assertEquals(3, records.size());
        assertEquals((1640995200L + 900 * 60) * 1000, records.get(0).getDate());
        assertEquals(110, records.get(0).getValue());
        assertTrue(records.get(1).isCorrupted());
        assertFalse(records.get(2).isCorrupted());
    }
}
