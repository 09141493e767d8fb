/*
 * Stores an insulin amount given in hundredths of a unit as a double in whole units, so 150
 * becomes 1.5. It prints with at most two decimals and drops trailing zeros.
 */
package com.github.dravotor;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class InsulinUnits {

    private Double units;

    public InsulinUnits(final Long units)
    {
        this.units = Long.valueOf(units).doubleValue() / 100.0;
    }

    public InsulinUnits(final Integer units)
    {
        this(Long.valueOf(units));
    }

    public Double getUnits() {

        return units;
    }

    @Override
    public String toString() {

        final DecimalFormat decimalFormat = new DecimalFormat("#.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(units);
    }

    public Double value() {

        return units;
    }
}
