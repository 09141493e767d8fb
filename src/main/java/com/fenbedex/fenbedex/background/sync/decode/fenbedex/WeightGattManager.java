/*
 * Keeps one process-wide BLE manager for a scale that exposes a single measurement characteristic.
 * WeightGattCallback sets and clears that characteristic and forwards its indications to the
 * DeviceCallbacks set here.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;

import java.util.UUID;


public class WeightGattManager extends LoggingBleManager<DeviceCallbacks> {


    /**
     * Shared by every caller of getInstance; only the first call's Context is used.
     */
    private static WeightGattManager instance = null;

    public final static UUID serviceUuid = UUID.fromString("0000181B-0000-1000-8000-00805f9b34fb");
    static final UUID measurementUuid = UUID.fromString("00002A9C-0000-1000-8000-00805f9b34fb");

    /**
     * Package-private so that WeightGattCallback can assign it; it is null before discovery and
     * after invalidation.
     */
    BluetoothGattCharacteristic measurementCharacteristic;


    private WeightGattManager(Context context) {
        super(context);
    }

    public static WeightGattManager getInstance(final Context context) {
        if (instance == null) {
            instance = new WeightGattManager(context);
        }
        return instance;
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        // Called from the library's constructor, before this class's fields are set.
        return new WeightGattCallback(this);
    }
}
