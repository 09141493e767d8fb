package com.fenbedex.fenbedex.background.sync.decode.device;

import android.bluetooth.BluetoothDevice;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.t0.c_2;

/**
 * Passes each notification's bytes on as onDataReceived, which ReadingDecoder routes by device
 * name.
 */
class DataCallback implements c_2 {

    final GattCallback gattCallback;

    DataCallback(GattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }


    @Override
    public void v(BluetoothDevice device, Data data) {
        ((DeviceCallbacks) gattCallback.connection.g).onDataReceived(device, data.g());
    }
}
