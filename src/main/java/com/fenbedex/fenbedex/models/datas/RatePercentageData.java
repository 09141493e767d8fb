/*
 * A rate percentage, carrying only the units, product and duration inherited from UnitsData.
 */
package com.fenbedex.fenbedex.models.datas;

public class RatePercentageData extends UnitsData {
}
