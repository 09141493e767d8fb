package com.fenbedex.fenbedex.background.sync.decode.isens;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.battery.BatteryManagerCallbacks;

public interface IsensManagerCallbacks extends BatteryManagerCallbacks<BatteryManagerCallbacks> {

	/**
	 * Only called for major version 1 when the iSens characteristic exists, or for a version below
	 * 1.
	 */
	@MainThread
	void onVersionReceived(@NonNull final BluetoothDevice device, final int version);

	/**
	 * Fired after a measurement that has no following context, or after that context arrives.
	 */
	@MainThread
	void onDataCompleted(@NonNull final BluetoothDevice device);

	/**
	 * Called when the device reported an error to the Record Access Control Point operation.
	 * @param device connected device
	 */
	@MainThread
	void onRecordAccessFailed(@NonNull final BluetoothDevice device);

	/**
	 * Not only for an empty meter. Also fired by clearRecords, by the meter's 0x05 message and by
	 * several Record Access outcomes.
	 */
	@MainThread
	void onNoRecordsFound(@NonNull final BluetoothDevice device);

	/**
	 * Called when the number of records has been read.
	 * @param device the target device.
	 * @param numberOfRecords the number of records on the remote device.
	 */
	@MainThread
	void onRecordCountReceived(@NonNull final BluetoothDevice device, final int numberOfRecords);

	/**
	 * Called when the Abort Operation was successfully executed.
	 * @param device connected device
	 */
	@MainThread
	void onAbortDone(@NonNull final BluetoothDevice device);

	/**
	 * Called when the remote device reported the Record Access operation as not supported.
	 * @param device connected device
	 */
	@MainThread
	void onRecordAccessNotSupported(@NonNull final BluetoothDevice device);

	/**
	 * Called before the records are requested from the device.
	 * @param device connected device
	 */
	@MainThread
	void onOperationStarted(@NonNull final BluetoothDevice device);

}
