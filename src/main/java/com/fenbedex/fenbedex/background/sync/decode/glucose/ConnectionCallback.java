/*
 * Ties the glucose client to the BLE library's connection lifecycle. On service discovery it looks
 * up the required characteristic and stores it in the client's shared characteristic field. During
 * initialization it enables notifications on that characteristic and routes them through a
 * NotifyForwarder. When services are invalidated it clears the field again.
 */
package com.fenbedex.fenbedex.background.sync.decode.glucose;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;

class ConnectionCallback extends LoggingBleManager.BleManagerGattCallback {
    final GlucoseGattClient client;

    ConnectionCallback(GlucoseGattClient glucoseManager) {
        client = glucoseManager;
    }

    @Override
    protected void onServicesInvalidated() {
        // Clearing it makes writeCommand drop commands until isRequiredServiceSupported finds the characteristic again.
        client.characteristic = null;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Registers NotifyForwarder on the characteristic that isRequiredServiceSupported found.
        client.setNotificationCallback(client.characteristic).with(new NotifyForwarder(this));
        client.enableNotifications(client.characteristic).enqueue();
    }

    @Override
    protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
        // The super call's result is discarded, so no optional service is ever reported.
        super.isOptionalServiceSupported(gatt);
        return false;
    }

    @Override
    public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        // Get the Glucose Service from the gatt object.
        final BluetoothGattService glucoseService = gatt.getService(GlucoseGattClient.SERVICE_UUID);
        if (glucoseService != null) {
            client.characteristic = glucoseService.getCharacteristic(GlucoseGattClient.CHARACTERISTIC_UUID);
        }
        // False when either the service or the characteristic is absent, so the library treats the
        // device as unsupported and initialize never runs.
        return client.characteristic != null;
    }
}
