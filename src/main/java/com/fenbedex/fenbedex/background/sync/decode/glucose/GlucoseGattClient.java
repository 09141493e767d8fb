/*
 * A process-wide single client that builds the meter's command frames and writes them to the
 * characteristic that ConnectionCallback stores in the shared field. Every command is seven bytes
 * that begin with 0x51 and end with 0xA3, followed by a one-byte additive checksum. Handshake
 * (0x2B), page request (0x25), page acknowledge (0x26) and finish (0x50) differ in the second
 * byte. The page commands also carry the page index in the third and fourth bytes.
 */
package com.fenbedex.fenbedex.background.sync.decode.glucose;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;
import com.fenbedex.fenbedex.monogram.HexUtils;

import java.util.Arrays;
import java.util.UUID;


public class GlucoseGattClient extends LoggingBleManager<DeviceCallbacks> {

    @Nullable
    private static GlucoseGattClient instance = null;

    public static final UUID SERVICE_UUID = UUID.fromString("00001523-1212-EFDE-1523-785FEABCD123");
    static final UUID CHARACTERISTIC_UUID = UUID.fromString("00001524-1212-EFDE-1523-785FEABCD123");

    BluetoothGattCharacteristic characteristic;

    /**
     * There is no synchronization, and only the first caller's context is kept; later contexts are
     * ignored.
     */
    public static GlucoseGattClient getInstance(final Context context) {
        if (instance == null) {
            instance = new GlucoseGattClient(context);
        }
        return instance;
    }

    /**
     * Creates the client.
     *
     * @param context the context
     */
    private GlucoseGattClient(@NonNull final Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        // Called from the library's constructor, before this class's fields are set.
        return new ConnectionCallback(this);
    }

    private void sendPageRequest(int pageIndex, byte header) {
        // The index is cast to short, so values above 32767 wrap. Byte order is whatever HexUtils
        // produces for the false flag.
        byte[] page = HexUtils.shortToBytes((short) pageIndex, false);
        writeCommand(appendChecksum(new byte[] {
                (byte)0x51,
                header,
                page[0],
                page[1],
                (byte)0x00,
                (byte)0x00,
                (byte)0xA3
        }));
    }

    private byte[] appendChecksum(byte[] bytes) {
        final byte[] newBytes = Arrays.copyOf(bytes, bytes.length + 1);
        // The sum wraps modulo 256. For the handshake frame, 0x51 + 0x2B + 0xA3 = 0x11F, so the
        // appended byte is 0x1F.
        byte checksum = 0;
        for (byte b : bytes) {
            checksum += b;
        }
        newBytes[newBytes.length - 1] = checksum;
        return newBytes;
    }

    private void writeCommand(byte[] command) {
        // Before discovery or after services are invalidated, the command is silently dropped and
        // no error is raised.
        if (characteristic == null) return;

        // Enqueue only queues the write. It completes later, in order with other queued requests.
        writeCharacteristic(characteristic, command).enqueue();
    }

    public void sendHandshake() {
        writeCommand(appendChecksum(HexUtils.hexToBytes("512B00000000A3")));
    }

    public void requestPage(int currentPageIndex) {
        sendPageRequest(currentPageIndex, (byte)0x25);
    }

    public void acknowledgePage(int currentPageIndex) {
        sendPageRequest(currentPageIndex, (byte)0x26);
    }

    public void sendFinish() {
        writeCommand(appendChecksum(HexUtils.hexToBytes("515000000000A3")));
    }
}
