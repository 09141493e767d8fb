package com.fenbedex.fenbedex.background.sync.decode.nordic_gls;

import java.util.Calendar;

/**
 * One Glucose Service measurement; unit 0 is kg/L, 1 is mol/L.
 */
public class GlucoseRecord {
	public int sequenceNumber;
	public Calendar timestamp;
	public float concentration;
	public int unit;
	public MeasurementContext measurementContext;

	public static class MeasurementContext {
	}
}
