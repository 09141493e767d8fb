package com.fenbedex.fenbedex.background.sync.decode.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import no.nordicsemi.android.ble.y;

class GattCallback extends y.e_2 {

    final DeviceConnection connection;

    GattCallback(final DeviceConnection connection) {
        // The superclass is an inner class, so it needs the outer connection instance.
        connection.super();
        this.connection = connection;
    }

    @Override
    protected void A0() {
        // Forget the characteristic.
        connection.characteristic = null;
    }

    @Override
    protected boolean d0(final BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(DeviceConnection.serviceUuid);
        if (service != null) {
            // The characteristic stays null if the service lacks it, and writeDelayed then sends
            // nothing.
            connection.characteristic = service.getCharacteristic(DeviceConnection.characteristicUuid);
        }

        // true only when both the service and the characteristic were found.
        return connection.characteristic != null;
    }

    @Override
    protected void Z() {
        super.Z();

        // Set notifications to read responses
        connection.p1(connection.characteristic).d(new DataCallback(this));
        connection.q0(connection.characteristic).d();
    }
}
