package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.y;

/**
 * Finds the tx and rx characteristics of the meter service and routes tx notifications to the
 * decoder's callbacks.
 */
class FenbedexGattCallback extends y.e_2 {
    final FenbedexDecoder decoder;

    FenbedexGattCallback(FenbedexDecoder decoder) {
        decoder.super();
        this.decoder = decoder;
    }

    private void onNotification(BluetoothDevice device, Data data) {
        DeviceCallbacks callbacks = decoder.g;
        callbacks.onDataReceived(device, data.g());
    }

    @Override
    protected boolean c0(BluetoothGatt gatt) {
        super.c0(gatt);
        return false;
    }

    @Override
    protected void Z() {
        super.Z();

        // Each tx notification goes to onDataReceived as raw bytes. Packet assembly is left to the
        // callbacks.
        decoder.p1(decoder.txCharacteristic)
                .d((device, data) -> onNotification(device, data));

        decoder.q0(decoder.txCharacteristic).d();
    }

    @Override
    public boolean d0(BluetoothGatt gatt) {
        final BluetoothGattService glucoseService = gatt.getService(FenbedexDecoder.serviceUuid);
        if (glucoseService != null) {
            decoder.txCharacteristic = glucoseService.getCharacteristic(FenbedexDecoder.txCharUuid);
            decoder.rxCharacteristic = glucoseService.getCharacteristic(FenbedexDecoder.rxCharUuid);
        }

        // True only when both characteristics were found under the service.
        return decoder.txCharacteristic != null && decoder.rxCharacteristic != null;
    }

    @Override
    protected void A0() {
        // With rx cleared, writeBytes and writeCommand do nothing until d0 finds it again.
        decoder.txCharacteristic = null;
        decoder.rxCharacteristic = null;
    }
}
