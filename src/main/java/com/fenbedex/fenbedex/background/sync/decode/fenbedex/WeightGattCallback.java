/*
 * Ties WeightGattManager to the library's GATT lifecycle. Discovery looks up one service and its
 * measurement characteristic, initialization subscribes to indications on it, and invalidation
 * clears the reference. Each indication payload is passed as raw bytes to the manager's current
 * DeviceCallbacks.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;

class WeightGattCallback extends LoggingBleManager.BleManagerGattCallback {
    final WeightGattManager manager;

    WeightGattCallback(WeightGattManager manager) {
        this.manager = manager;
    }

    @Override
    protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
        // The base result is discarded and false is always returned, so no optional service is
        // reported.
        super.isOptionalServiceSupported(gatt);
        return false;
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Indications are used here rather than notifications; the callback is registered before
        // they are enabled, and it relies on isRequiredServiceSupported having set the
        // characteristic first.
        manager.setIndicationCallback(manager.measurementCharacteristic)
                .with(new DataReceivedCallback() {
                    @Override
                    public void onDataReceived(BluetoothDevice device, Data data) {
                        manager.getCallbacks().onDataReceived(device, data.getValue());
                    }
                });

        manager.enableIndications(manager.measurementCharacteristic).enqueue();
    }

    @Override
    public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        final BluetoothGattService glucoseService = gatt.getService(WeightGattManager.serviceUuid);
        if (glucoseService != null) {
            manager.measurementCharacteristic = glucoseService.getCharacteristic(WeightGattManager.measurementUuid);
        }

        // True only when the measurement characteristic was found; if the service is missing, the
        // field keeps its value, which after invalidation is null.
        return manager.measurementCharacteristic != null;
    }

    @Override
    protected void onServicesInvalidated() {
        // Cleared so that only the next isRequiredServiceSupported can set it again.
        manager.measurementCharacteristic = null;
    }
}
