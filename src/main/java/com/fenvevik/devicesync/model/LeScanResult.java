/*
 * Immutable pair of the advertising device and its raw scan record; the array is stored and
 * returned as given, not copied.
 */
package com.fenvevik.devicesync.model;

import android.bluetooth.BluetoothDevice;

/** One advertisement seen by the LE scan. */
public class LeScanResult {

    private final BluetoothDevice device;
    private final byte[] scanRecord;

    public LeScanResult(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
