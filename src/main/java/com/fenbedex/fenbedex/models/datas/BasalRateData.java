/*
 * A basal rate, carrying only the units, product and duration inherited from UnitsData.
 */
package com.fenbedex.fenbedex.models.datas;

public class BasalRateData extends UnitsData {
}
