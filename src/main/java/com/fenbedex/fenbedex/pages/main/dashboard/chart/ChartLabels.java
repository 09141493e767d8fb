/*
 * Turns a chart's x-axis values into hour labels by truncating each value to an index into a table
 * built once for hours 0 to 23.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** The 24 hour labels of a day chart's x axis. */
public class ChartLabels implements IAxisValueFormatter {
    public static final String[] labels = new String[24];
    public static final int[] mHourArray = new int[24];
    static {
        for (int h = 0; h < 24; h++) {
            labels[h] = h + "h";
            mHourArray[h] = h;
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int i = (int) value;
        // Values outside 0 to 23, such as 24, get an empty label; 7.9 truncates to 7 and shows
        // "7h", and -0.5 truncates to 0 and shows "0h".
        return i >= 0 && i < labels.length ? labels[i] : "";
    }
}
