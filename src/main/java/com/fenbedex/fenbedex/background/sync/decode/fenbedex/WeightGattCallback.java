package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.t0.c_2;
import no.nordicsemi.android.ble.y;

/**
 * Finds the scale's measurement characteristic and forwards each of its packets to the manager's
 * callbacks.
 */
class WeightGattCallback extends y<DeviceCallbacks>.e_2 {
    final WeightGattManager manager;

    WeightGattCallback(WeightGattManager manager) {
        manager.super();
        this.manager = manager;
    }

    @Override
    protected boolean c0(BluetoothGatt gatt) {
        super.c0(gatt);
        return false;
    }

    @Override
    protected void Z() {
        super.Z();

        // Packets arrive as raw bytes. Parsing and length checks happen in ScaleSyncTask.
        manager.o1(manager.measurementCharacteristic)
                .d(new c_2() {
                    @Override
                    public void v(BluetoothDevice device, Data data) {
                        manager.g.onDataReceived(device, data.g());
                    }
                });

        manager.p0(manager.measurementCharacteristic).d();
    }

    @Override
    public boolean d0(BluetoothGatt gatt) {
        final BluetoothGattService glucoseService = gatt.getService(WeightGattManager.serviceUuid);
        if (glucoseService != null) {
            manager.measurementCharacteristic = glucoseService.getCharacteristic(WeightGattManager.measurementUuid);
        }

        // True only when the characteristic exists under the service; a device without the service
        // fails here.
        return manager.measurementCharacteristic != null;
    }

    @Override
    protected void A0() {
        // Cleared so that only the next d0 can set it again.
        manager.measurementCharacteristic = null;
    }
}
