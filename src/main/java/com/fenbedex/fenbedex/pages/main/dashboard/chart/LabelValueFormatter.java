/*
 * Maps an axis value to a label by index. The value is truncated to an int, so 2.9 reads
 * labels.get(2), and any index at or past the end of the list gives an empty label.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class LabelValueFormatter implements IAxisValueFormatter {
    private List<String> labels;
    public LabelValueFormatter(List<String> _labels) {
        super();
        labels = _labels;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int intValue =  (int)value;

        if(intValue >= labels.size() ) {
            return "";
        }
        return labels.get(intValue);
    }
}
