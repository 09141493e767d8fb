package com.fenbedex.fenbedex.background.sync.decode.glucose;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.t0.c_2;

/**
 * Bridges notifications into the DeviceCallbacks held by the client.
 */
class NotifyForwarder implements c_2 {
    final ConnectionCallback connectionCallback;

    NotifyForwarder(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    @Override
    public void v(@NonNull BluetoothDevice device, @NonNull Data data) {
        ((DeviceCallbacks) connectionCallback.client.g)
                .onNotification(device, data.g());
    }

}
