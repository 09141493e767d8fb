/*
 * Adds Device Information model number and manufacturer name results to the glucose callbacks.
 */
package com.fenbedex.fenbedex.background.sync.decode.roche;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.GlucoseCallbacks;

public interface RocheCallbacks extends GlucoseCallbacks {
	void onModelNumber(String modelNumber);

	void onManufacturerName(String manufacturer);
}
