/*
 * Binds DeviceConnection to the library's GATT lifecycle. Discovery looks up the characteristic
 * and stores it on the connection, and initialize subscribes to its notifications through
 * DataCallback. Invalidation clears the characteristic so that writeDelayed stops sending.
 */
package com.fenbedex.fenbedex.background.sync.decode.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;

class GattCallback extends LoggingBleManager.BleManagerGattCallback {

    final DeviceConnection connection;

    GattCallback(final DeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    protected void onServicesInvalidated() {
        // Forget the characteristic.
        connection.characteristic = null;
    }

    @Override
    protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(DeviceConnection.serviceUuid);
        if (service != null) {
            connection.characteristic = service.getCharacteristic(DeviceConnection.characteristicUuid);
        }

        // Returning false when the service or characteristic is absent makes the library treat the
        // device as unsupported.
        return connection.characteristic != null;
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Set notifications to read responses
        connection.setNotificationCallback(connection.characteristic).with(new DataCallback(this));
        // The callback is registered before notifications are enabled, so the first response
        // already has a handler.
        connection.enableNotifications(connection.characteristic).enqueue();
    }
}
