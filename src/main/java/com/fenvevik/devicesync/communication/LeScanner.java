/*
 * Adapts the platform's LE scan callback to the SDK's own: each advertisement is wrapped with its
 * scan record into an LeScanResult, and the signal strength is dropped.
 */
package com.fenvevik.devicesync.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.fenvevik.devicesync.model.LeScanResult;

/** The adapter's LE scan callback, handing each advertisement on as a {@link LeScanResult}. */
public class LeScanner implements BluetoothAdapter.LeScanCallback {

    public interface LeScanCallback {
        void onLeScan(LeScanResult scanResult);
    }

    private LeScanCallback callback;

    public LeScanner(Context context) {
    }

    public void setCallback(LeScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results arriving before setCallback are discarded, not queued.
        if (callback != null) {
            callback.onLeScan(new LeScanResult(device, scanRecord));
        }
    }
}
