/*
 * Manages the BLE link to one characteristic that is used both for writes and for notifications,
 * and builds the hex command frames sent to it. Each request assembles a hex string, adds a
 * HexUtils CRC and a fixed 0D0D0A tail, converts it to bytes and posts the write 50 ms later.
 * GattCallback sets the characteristic after discovery and clears it on invalidation.
 */
package com.fenbedex.fenbedex.background.sync.decode.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;
import com.fenbedex.fenbedex.monogram.HexUtils;

import java.util.Arrays;
import java.util.UUID;


public class DeviceConnection extends LoggingBleManager<DeviceCallbacks> {

    public static final UUID serviceUuid = UUID.fromString("11223344-5566-7788-99aa-bbccddeeff00");
    static final UUID characteristicUuid = UUID.fromString("00004a5b-0000-1000-8000-00805f9b34fb");

    BluetoothGattCharacteristic characteristic;

    private static DeviceConnection instance;

    public DeviceConnection(final Context context) {
        super(context);
    }

    /**
     * Lazily created and never reset, so every caller shares one connection and only the first
     * call's context is used.
     */
    public static DeviceConnection getInstance(final Context context) {
        if (instance == null) {
            instance = new DeviceConnection(context);
        }
        return instance;
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        // Called from the library's constructor, before this class's fields are set.
        return new GattCallback(this);
    }

    private void writeBytes(byte[] data) {
        writeCharacteristic(characteristic, data).enqueue();
    }

    /**
     * Signed bytes are summed and the low 8 bits kept, which equals the unsigned sum mod 256; e.g.
     * 0x26 and 0x44 give 0x6A. A copy one byte longer is returned and the input array is left as
     * it was.
     */
    private byte[] appendChecksum(byte[] bytes) {
        int checksum = 0;

        // Calculate checksum as the sum of all bytes
        for (byte b : bytes) {
            checksum += b;
        }

        // Add the checksum as the last byte
        bytes = Arrays.copyOf(bytes, bytes.length + 1);
        bytes[bytes.length - 1] = (byte) checksum;

        return bytes;
    }

    /**
     * Drops the write while no characteristic is known; the no-argument Handler uses the calling
     * thread's Looper.
     */
    private void writeDelayed(byte[] data) {
        if (characteristic == null) return;

        final Handler handler = new Handler();
        handler.postDelayed(() -> writeBytes(data), 50);
    }

    public void requestEntry(int index) {
        String command = "26442320" + HexUtils.stringToHex("" + index) + "2006";
        // The CRC covers the command minus its final 06 byte.
        String checksum = HexUtils.crc16Hex(command.substring(0, command.length() - 2));
        command += checksum + "0D0D0A";
        writeDelayed(HexUtils.hexToBytes(command));
    }

    public void requestStart() {
        String command = "26445D2006" + HexUtils.crc16Hex("26445D2006".substring(0, 8)) + "0D0D0A";
        writeDelayed(appendChecksum(HexUtils.hexToBytes(command)));
    }

    public void requestEntryCount(int index) {
        String command = "26445A20" + HexUtils.stringToHex("" + index) + "2006";
        String checksum = HexUtils.crc16Hex(command.substring(0, command.length() - 2));
        command += checksum + "0D0D0A";
        writeDelayed(appendChecksum(HexUtils.hexToBytes(command)));
    }
}
