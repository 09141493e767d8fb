/*
 * Passes each notification from the characteristic to the client's current DeviceCallbacks as a
 * raw byte array, where GlucoseMeterSync decodes it. It reaches the client through the
 * ConnectionCallback that created it, so it always uses whichever callbacks were set most
 * recently.
 */
package com.fenbedex.fenbedex.background.sync.decode.glucose;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;

class NotifyForwarder implements DataReceivedCallback {
    final ConnectionCallback connectionCallback;

    NotifyForwarder(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        ((DeviceCallbacks) connectionCallback.client.getCallbacks())
                .onDataReceived(device, data.getValue());
    }

}
