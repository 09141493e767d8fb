/*
 * Adds one method to the BLE library's manager callbacks, which receives each incoming
 * notification or indication payload as raw bytes.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface DeviceCallbacks extends BleManagerCallbacks {
    void onDataReceived(BluetoothDevice device, byte[] bytes);
}
