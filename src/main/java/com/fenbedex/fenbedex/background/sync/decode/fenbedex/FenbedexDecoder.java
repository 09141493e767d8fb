/*
 * Keeps one process-wide BLE manager for a device that has one notify characteristic (tx) and one
 * write characteristic (rx). FenbedexGattCallback fills both characteristic fields during service
 * discovery and clears them when services are invalidated. The write methods here queue byte
 * writes to rx and drop them while rx is unknown. Incoming data goes the other way: tx
 * notifications are forwarded to whatever DeviceCallbacks are currently set on this manager.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;
import com.fenbedex.fenbedex.background.uuid.UuidFactory;

import java.util.UUID;


public class FenbedexDecoder extends LoggingBleManager<DeviceCallbacks> {

    /**
     * Shared by every caller of getInstance; the first call's Context is the one kept, and the
     * Context passed on later calls is ignored.
     */
    private static FenbedexDecoder instance = null;

    public final static UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    @SuppressWarnings("unused")
    public final static UUID ALT_SERVICE_UUID = UuidFactory.createUuid(1);
    static final UUID txCharUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID rxCharUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Package-private so that FenbedexGattCallback can assign them; they are null until the
     * required service is found and again after services are invalidated.
     */
    BluetoothGattCharacteristic txCharacteristic, rxCharacteristic;


    static {
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    private FenbedexDecoder(Context context) {
        super(context);
    }

    public static FenbedexDecoder getInstance(final Context context) {
        if (instance == null) {
            instance = new FenbedexDecoder(context);
        }
        return instance;
    }

    public void setSleepMode(boolean sleep) {
        writeCommand(sleep ? "SD" : "SLP");
    }

    /**
     * Encodes the text with the platform default charset and queues the write; when rx is null it
     * returns without queuing anything, so a command sent before discovery is lost rather than
     * delayed.
     */
    public void writeCommand(final String command) {
        if (rxCharacteristic == null)
            return;
        else {
            writeCharacteristic(rxCharacteristic, command.getBytes())
                    .enqueue();
        }
    }

    public void writeBytes(final byte[] bytes) {
        if (rxCharacteristic == null)
            return;
        else {
            writeCharacteristic(rxCharacteristic, bytes)
                    .enqueue();
        }
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        // Called from the library's constructor, before this class's fields are set.
        return new FenbedexGattCallback(this);
    }
}
