/*
 * Wraps the Nordic LegacyBleManager for the glucose sync managers. Every log call is sent both to
 * a Nordic log session and to logcat. The protected request builders and the callbacks field are
 * republished as public, so gatt callback classes and sync tasks can set up characteristic reads,
 * writes, notifications and indications. Each republished method calls the library method with the
 * same signature, so queueing and callback rules are unchanged; a returned request does nothing
 * until it is enqueued.
 */
package com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.ReadRequest;
import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.Logger;

public abstract class LoggingBleManager<T extends BleManagerCallbacks> extends LegacyBleManager<T> {
	/**
	 * Session handed to Logger.log on every log call; its level is mapped from the Android
	 * priority by LogContract.Log.Level.fromPriority.
	 */
	private ILogSession logSession;

	public LoggingBleManager(final Context context) {
		super(context);
	}

	/**
	 * Every message given to log is written twice: to the log session at the matching level and to
	 * logcat under the tag BleManager.
	 */
	@Override
	public void log(final int priority, final String message) {
		Logger.log(logSession, LogContract.Log.Level.fromPriority(priority), message);
		Log.println(priority, "BleManager", message);
	}

	// The library keeps these protected; the gatt callbacks beside each manager use them.
	public abstract static class BleManagerGattCallback extends LegacyBleManager.BleManagerGattCallback { }
	/**
	 * Returns the callbacks object the library holds for this manager; RocheSyncTask fills it
	 * through setGattCallbacks.
	 */
	public T getCallbacks() { return mCallbacks; }
	/**
	 * Each override below only calls the library method with the same arguments, widening access
	 * to public.
	 */
	@Override public ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic c) { return super.setNotificationCallback(c); }
	@Override public ValueChangedCallback setIndicationCallback(BluetoothGattCharacteristic c) { return super.setIndicationCallback(c); }
	@Override public WriteRequest enableNotifications(BluetoothGattCharacteristic c) { return super.enableNotifications(c); }
	@Override public WriteRequest enableIndications(BluetoothGattCharacteristic c) { return super.enableIndications(c); }
	@Override public ReadRequest readCharacteristic(BluetoothGattCharacteristic c) { return super.readCharacteristic(c); }
	@Override public WriteRequest writeCharacteristic(BluetoothGattCharacteristic c, byte[] data) { return super.writeCharacteristic(c, data); }
	@Override public WriteRequest writeCharacteristic(BluetoothGattCharacteristic c, Data data) { return super.writeCharacteristic(c, data); }
}
