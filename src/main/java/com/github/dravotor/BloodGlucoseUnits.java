/*
 * Holds a blood glucose reading as whole mg/dL and converts it to mmol/L by dividing by 18,
 * printing mmol/L with one decimal.
 */
package com.github.dravotor;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BloodGlucoseUnits {

    private Integer unitsMgPerDl;

    public BloodGlucoseUnits(final Double unitsmmolPerL) {

        // Truncates toward zero rather than rounding: 5.55 mmol/L gives 99.9, which is stored as
        // 99.
        this.unitsMgPerDl = (Double.valueOf(unitsmmolPerL * 18.0)).intValue();
    }

    public BloodGlucoseUnits(final Integer unitsmgPerDl) {

        this.unitsMgPerDl = unitsmgPerDl;
    }

    @Override
    public String toString() {

        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(valueMmolPerL());
    }

    public Integer valueMgPerDl() {

        return unitsMgPerDl;
    }

    public Double valueMmolPerL() {

        return (Double.valueOf((double) unitsMgPerDl) / 18.0);
    }
}
