/*
 * Labels a control point packet for the log. Its first byte, read unsigned, picks a name from the
 * table. A 0, a value of 7 or more, or a byte that can't be read gives "Unknown op code". Each
 * result is followed by the packet text.
 */
package com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter;

import no.nordicsemi.android.ble.data.Data;

/**
 * Record Access Control Point packet as log text.
 */
public class CommandFormatter {
	private static final String[] OP_CODES = {"", "Report stored records", "Delete stored records",
			"Abort operation", "Report number of stored records", "Number of stored records response",
			"Response code"};

	public static String format(final Data data) {
		final Integer opCode = data.getIntValue(Data.FORMAT_UINT8, 0);
		if (opCode == null || opCode < 1 || opCode >= OP_CODES.length) return "Unknown op code " + data;
		return OP_CODES[opCode] + " " + data;
	}
}
