/*
 * Ties FenbedexDecoder to the library's GATT lifecycle. Discovery looks up the one service and its
 * two characteristics, initialization subscribes to tx, and invalidation clears both references.
 * Each tx notification payload is handed unchanged to the decoder's current DeviceCallbacks.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import no.nordicsemi.android.ble.data.Data;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;

class FenbedexGattCallback extends LoggingBleManager.BleManagerGattCallback {
    final FenbedexDecoder decoder;

    FenbedexGattCallback(FenbedexDecoder decoder) {
        this.decoder = decoder;
    }

    private void onNotification(BluetoothDevice device, Data data) {
        DeviceCallbacks callbacks = decoder.getCallbacks();
        callbacks.onDataReceived(device, data.getValue());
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

        // Runs only after isRequiredServiceSupported has returned true, so txCharacteristic is set
        // here; the callback is registered before notifications are enabled so that a payload
        // arriving right after subscription has a handler.
        decoder.setNotificationCallback(decoder.txCharacteristic)
                .with((device, data) -> onNotification(device, data));

        decoder.enableNotifications(decoder.txCharacteristic).enqueue();
    }

    @Override
    public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        final BluetoothGattService glucoseService = gatt.getService(FenbedexDecoder.SERVICE_UUID);
        if (glucoseService != null) {
            decoder.txCharacteristic = glucoseService.getCharacteristic(FenbedexDecoder.txCharUuid);
            decoder.rxCharacteristic = glucoseService.getCharacteristic(FenbedexDecoder.rxCharUuid);
        }

        // True only when both characteristics were found; if the service is missing, the fields
        // keep their current values, which after invalidation are null.
        return decoder.txCharacteristic != null && decoder.rxCharacteristic != null;
    }

    @Override
    protected void onServicesInvalidated() {
        // With rx cleared, writeBytes and writeCommand do nothing until isRequiredServiceSupported finds it again.
        decoder.txCharacteristic = null;
        decoder.rxCharacteristic = null;
    }
}
