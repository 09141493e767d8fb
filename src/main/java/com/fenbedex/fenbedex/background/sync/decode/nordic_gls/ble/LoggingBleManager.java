package com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble;

import android.content.Context;
import android.util.Log;

import no.nordicsemi.android.ble.a0;
import no.nordicsemi.android.ble.y;
import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.Logger;

public abstract class LoggingBleManager<T extends a0> extends y<T> {
	private ILogSession logSession;

	public LoggingBleManager(final Context context) {
		super(context);
	}

	/**
	 * Every message given to e1 is written twice: to the log session at the matching level and to
	 * logcat under the tag BleManager.
	 */
	@Override
	public void e1(final int priority, final String message) {
		Logger.log(logSession, LogContract.Log.Level.fromPriority(priority), message);
		Log.println(priority, "BleManager", message);
	}
}
