/*
 * Forwards each notification payload from the device, as a raw byte array, to the DeviceCallbacks
 * registered on the GattCallback's DeviceConnection.
 */
package com.fenbedex.fenbedex.background.sync.decode.device;

import android.bluetooth.BluetoothDevice;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;

class DataCallback implements DataReceivedCallback {

    final GattCallback gattCallback;

    DataCallback(GattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }


    /**
     * The cast holds only while the connection's callbacks implement DeviceCallbacks, as
     * ReadingDecoder sets them.
     */
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        ((DeviceCallbacks) gattCallback.connection.getCallbacks()).onDataReceived(device, data.getValue());
    }
}
