/*
 * Adds Battery Service handling to a BLE manager. During service discovery the GATT callbacks look
 * for the standard battery level characteristic, 0x2A19 in service 0x180F, and report the service
 * as optional support. initialize reads the level once, attaches the same parsing callback to
 * notifications and enables them. Both the first read and every later change reach
 * onBatteryLevelChanged of the manager's callbacks.
 */
package com.fenbedex.fenbedex.background.sync.decode.nordic_gls.battery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;
import com.fenbedex.fenbedex.background.uuid.UuidFactory;

import no.nordicsemi.android.ble.common.callback.battery.BatteryLevelDataCallback;

/**
 * Adds the Battery Service (level read and notified) to a manager.
 */
public abstract class BatteryManager<T extends BatteryManagerCallbacks> extends LoggingBleManager<T> {
	private BluetoothGattCharacteristic batteryLevelCharacteristic;

	public BatteryManager(final Context context) {
		super(context);
	}

	protected abstract class BatteryCallbacks extends BleManagerGattCallback {
		@Override
		protected boolean isOptionalServiceSupported(@NonNull final BluetoothGatt gatt) {
			final BluetoothGattService service = gatt.getService(UuidFactory.createUuid(0x180F));
			// The field is null when the service or the characteristic is missing, and initialize
			// reads it as stored here.
			batteryLevelCharacteristic = service == null ? null : service.getCharacteristic(UuidFactory.createUuid(0x2A19));
			return batteryLevelCharacteristic != null;
		}

		@Override
		protected void initialize() {
			final BatteryLevelDataCallback callback = new BatteryLevelDataCallback() {
				@Override
				public void onBatteryLevelChanged(@NonNull final BluetoothDevice device, final int level) {
					mCallbacks.onBatteryLevelChanged(device, level);
				}
			};
			readCharacteristic(batteryLevelCharacteristic).with(callback).enqueue();
			// The notification handler is attached before notifications are enabled, so the first
			// notified level is parsed like the read one.
			setNotificationCallback(batteryLevelCharacteristic).with(callback);
			enableNotifications(batteryLevelCharacteristic).enqueue();
		}
	}
}
