/*
 * Adds the events of a record transfer to the BLE manager callbacks: an operation starting, being
 * aborted or failing, the record count, progress per record, readings being ready and the sync
 * completing. Each event carries the device it concerns.
 */
package com.fenbedex.fenbedex.background.sync.decode.nordic_gls;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Record Access Control Point progress of a Glucose Service manager.
 */
public interface GlucoseCallbacks extends BleManagerCallbacks {
	void onOperationStarted(BluetoothDevice device);

	void onOperationAborted(BluetoothDevice device);

	void onOperationFailed(BluetoothDevice device);

	void onRecordOperationStarted(BluetoothDevice device);

	void onReadingsReady(BluetoothDevice device);

	void onSyncComplete(BluetoothDevice device);

	void onRecordCountReceived(BluetoothDevice device, int numberOfRecords);

	void onRecordOperationProgress(BluetoothDevice device, int count);
}
