/*
 * Callback type for a battery-aware manager: the usual manager callbacks plus battery level
 * changes.
 */
package com.fenbedex.fenbedex.background.sync.decode.nordic_gls.battery;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.common.profile.battery.BatteryLevelCallback;

public interface BatteryManagerCallbacks<T> extends BleManagerCallbacks, BatteryLevelCallback {
}
