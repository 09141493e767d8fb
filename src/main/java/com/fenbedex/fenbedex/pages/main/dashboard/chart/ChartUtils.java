/*
 * Static helpers that give MPAndroidChart charts the dashboard look. Each style method turns off
 * the description, dragging, scaling and touch, and sets which axes show and how their labels
 * read. The line and bar variants also install AxisGridRenderer for tick marks.
 * styleDashboardCharts applies these methods to four charts and then overrides single settings.
 * Small helpers for strings and BasalEntry lists sit alongside.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.chart;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class ChartUtils {

    /**
     * Builds a string of 'a' characters. Length 1 gives "aa", length 5 gives "aaaa", and any other
     * length gives one 'a' per character, so "12.4" gives "aaaa" and "" gives "".
     */
    public static String maskString(String str) {
        StringBuilder maskStr = new StringBuilder();
        if (str.length() == 1) {
            maskStr.append("aa");
        } else if (str.length() == 5) {
            maskStr.append("aaaa");
        } else {
            for (int idx = 0; idx < str.length(); ++idx)
                maskStr.append("a");
        }

        return maskStr.toString();
    }


    public static void styleHorizontalBarChart(HorizontalBarChart chart) {
        /*
            Remove description
            remove  AxisLeft, AxisRight
            remove all drag behavior
         */
        chart.setNoDataText("");
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);

        YAxis leftAx = chart.getAxisLeft();
        // The left axis stays disabled, but its 0 to 100 range still sets the scale the bars are
        // drawn against.
        leftAx.setAxisMinimum(0.0f);
        leftAx.setAxisMaximum(100.0f);

        chart.setFitBars(true);
        chart.getLegend().setEnabled(false);
    }

    /**
     * Order matters: the style calls set axis lines and text colours, and the lines after them
     * change some of those settings. Calling a style method afterwards would undo the overrides.
     */
    public static void styleDashboardCharts(LineChart lineChart,BarChart barChart,BarChart barChart2,LineChart lineChart2) {
        styleBaseChart(lineChart);
        styleRightAxisBarChart(barChart);
        styleRightAxisBarChart(barChart2);
        styleLineChart(lineChart2);

        barChart.getXAxis().setDrawAxisLine(false);
        lineChart2.getXAxis().setDrawAxisLine(false);

        barChart.getAxisRight().setDrawAxisLine(true);
        barChart.getAxisRight().removeAllLimitLines();

        barChart2.getAxisRight().removeAllLimitLines();
        barChart2.getAxisRight().setDrawAxisLine(false);

        // Colour 0 is fully transparent, so these labels keep their layout space but cannot be
        // seen.
        barChart2.getAxisRight().setTextColor(0);
        barChart2.getXAxis().setTextColor(0);
        barChart.getXAxis().setTextColor(0);
    }

    public static void styleBaseChart(BarLineChartBase chart) {
        /*
            Remove description
            remove  AxisLeft, AxisRight
            remove all drag behavior
         */
        chart.setNoDataText("");
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        chart.setExtraOffsets(0.0f, 10.0f, 0.0f, 0.0f);

        AxisBase xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new ChartLabels());
        xAxis.setDrawGridLines(false);


        AxisBase yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        // The formatter is set even though the axis is disabled. Zero becomes an empty label and
        // other values are cut to whole numbers, so 2.7 gives "2".
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return value == 0 ? "" : ("" + (int)value);
            }
        });

        /*
            Remove legend
         */
        chart.getLegend().setEnabled(false);

        float minVertical = 0.0f;
        float maxVertical = 1.0f;

        YAxis leftAxis = chart.getAxisLeft();
        // Fixes the hidden left axis to the range 0 to 1, so data for these charts is plotted on
        // that fixed range.
        leftAxis.setAxisMinimum(minVertical);
        leftAxis.setAxisMaximum(maxVertical);
    }

    public static void styleLineChart(BarLineChartBase chart) {
        /*
            Remove description
            remove  AxisRight
            remove all drag behavior
         */
        chart.setNoDataText("");
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ChartLabels());
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.parseColor("#E4E4E4"));
        xAxis.setAxisLineWidth(1.2f);
        xAxis.setTextColor(Color.parseColor("#808080"));

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setAxisLineColor(Color.parseColor("#E4E4E4"));
        yAxis.setAxisLineWidth(1.2f);
        yAxis.setTextColor(Color.parseColor("#808080"));
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return value == 0 ? "" : ("" + (int)value);
            }
        });

        // No divisions argument is passed, so the renderer's default of two parts per gap applies,
        // using the left-axis transformer.
        chart.setXAxisRenderer(new AxisGridRenderer(
                chart.getViewPortHandler(),
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT)
        ));

        // Animates the data in along x over 800 ms each time a chart is styled.
        chart.animateX(800);
        /*
            Remove legend
         */
        chart.getLegend().setEnabled(false);

    }

    /**
     * Styles the chart like styleLineChart, except that the tick renderer splits each gap between
     * x entries into divisionsNumber parts.
     */
    public static void styleBarChart(BarLineChartBase chart,int divisionsNumber) {
        /*
            Remove description
            remove  AxisRight
            remove all drag behavior
         */
        chart.setNoDataText("");
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ChartLabels());
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.parseColor("#E4E4E4"));
        xAxis.setAxisLineWidth(1.2f);
        xAxis.setTextColor(Color.parseColor("#808080"));

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setAxisLineColor(Color.parseColor("#E4E4E4"));
        yAxis.setAxisLineWidth(1.2f);
        yAxis.setTextColor(Color.parseColor("#808080"));
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return value == 0 ? "" : ("" + (int)value);
            }
        });

        chart.setXAxisRenderer(new AxisGridRenderer(
                chart.getViewPortHandler(),
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT), divisionsNumber
        ));

        chart.animateX(800);
        /*
            Remove legend
         */
        chart.getLegend().setEnabled(false);
    }

    /**
     * Styles the chart like styleLineChart but for data shown on the right axis: the right axis is
     * visible and the left one hidden.
     */
    public static void styleRightAxisBarChart(BarLineChartBase chart) {
        /*
            Remove description
            remove  AxisLeft
            remove all drag behavior
         */
        chart.setNoDataText("");
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(true);
        chart.getAxisLeft().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ChartLabels());
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.parseColor("#E4E4E4"));
        xAxis.setAxisLineWidth(1.2f);
        xAxis.setTextColor(Color.parseColor("#808080"));
        xAxis.removeAllLimitLines();

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisLineColor(Color.parseColor("#E4E4E4"));
        rightAxis.setAxisLineWidth(1.2f);
        rightAxis.setTextSize(8);
        rightAxis.setTextColor(Color.parseColor("#808080"));
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Right-axis labels keep up to two decimals, so 1.456 gives "1.46" and 2.0 gives
                // "2". Zero still gives an empty label.
                return value == 0 ? "" : ("" + new DecimalFormat("#.##").format(value));
            }
        });
        rightAxis.removeAllLimitLines();
        // Takes the right-axis transformer, matching the axis this style shows.
        chart.setXAxisRenderer(new AxisGridRenderer(
                chart.getViewPortHandler(),
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.RIGHT)
        ));

        chart.animateX(800);
        /*
            Remove legend
         */
        chart.getLegend().setEnabled(false);

    }

    /**
     * Compares both strings after lowercasing them. Both must be non-null, and the result is a
     * boxed Boolean.
     */
    public static Boolean equalsIgnoreCase(String s1,String s2){
        if(s1.toLowerCase().equals(s2.toLowerCase())){return true;}
        return false;
    }

    public static float maxValue(List<BasalEntry> list) {
        // Starting at 0 makes an empty list, or one with only negative values, yield 0. For
        // example, values -2 and -1 give 0, while 0.4 and 1.3 give 1.3.
        float max = 0;
        for (BasalEntry cp : list) {
            if (max < cp.getValue())
                max = cp.getValue();
        }
        return max;
    }
}
