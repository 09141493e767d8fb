/*
 * A fast insulin dose, carrying only the units, product and duration inherited from UnitsData.
 */
package com.fenbedex.fenbedex.models.datas;

public class InsulinFastData extends UnitsData {
}
