/*
 * Labels a measurement packet for the log with the 16-bit sequence number read at offset 1,
 * followed by the packet text.
 */
package com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter;

import no.nordicsemi.android.ble.data.Data;

/**
 * Glucose Measurement packet as log text.
 */
public class GlucoseFormatter {
	public static String format(final Data data) {
		final Integer sequenceNumber = data.getIntValue(Data.FORMAT_UINT16, 1);
		return "Glucose measurement #" + sequenceNumber + " " + data;
	}
}
