/*
 * Renders the dashboard trends screen: a glucose curve in glucoseChart, shaded daily range bands
 * in glucoseBGChart, a horizontal bar of time-in-range percentages with the period average, dose,
 * carb and activity figures, and a weight chart. The day buttons (7, 15, 30, 90) move the
 * highlight, pass the count to the presenter and fetch averages straight from FenbedexAPI, whose
 * callback fills the bar chart. The presenter, received through onResult, pushes the other
 * sections back through showTrends and showGlucoseBGRanges. Resuming or unhiding posts one delayed
 * refresh and starts presenter updates; pausing or hiding cancels that refresh and stops them.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.trends;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartLabels;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartUtils;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.LabelValueFormatter;
import com.fenbedex.fenbedex.webservices.restapi.FenbedexAPI;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.internal.Preconditions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendsFragment extends Fragment implements TrendsView {

    private TextView averageValue;

    /**
     * Range captions; updateAverage picks mg/dL or mmol/L wording for them.
     */
    private TextView lessThan54Title;
    private TextView title54To69;
    private TextView title70To180;
    private TextView title181To250;
    private TextView greaterThan250Title;

    /**
     * Rounded percentage per range, in the same order as the captions and bars.
     */
    private TextView lessThan54;
    private TextView value54To69;
    private TextView value70To180;
    private TextView value181To250;
    private TextView greaterThan250;
    /**
     * Five bars, one per range, whose lengths read as percentages on a hidden 0..100 axis.
     */
    private HorizontalBarChart averageBloodGlucoseChart;
    /**
     * Set only through onResult; the lifecycle methods, click handlers and refreshTask all call
     * into it.
     */
    private TrendsPresenter presenter;
    private LineChart glucoseChart;
    /**
     * Holds only the shaded range bands, while glucoseChart holds the readings.
     */
    private LineChart glucoseBGChart;

    private TextView goalAchievedAtValue;
    private TextView activityTimeValue;
    private TextView stepsValue;

    private TextView glucoseGraphSubtitle;

    private TextView carbsValue;
    private TextView doseValue;
    private TextView fastDoseValue;
    private TextView slowDoseValue;

    /**
     * Runs refreshTask after a delay; each post is preceded by removeCallbacks, so at most one
     * refresh is pending.
     */
    private Handler handler = new Handler();

    /**
     * Day button currently shown selected and bold; starts as btn7Days, and each day handler
     * unselects it before replacing it.
     */
    private TextView selectedButton;

    private LineChart weightChart;
    private TextView weightChartTitle;

    private int selectedDays;
    private TextView btn7Days;
    private TextView btn15Days;
    private TextView btn30Days;
    private TextView btn90Days;

    /**
     * Captured in onCreateView and used for strings and the auth token, including inside the
     * averages callback.
     */
    private Context context;


    public static TrendsFragment newInstance() {
        return new TrendsFragment();
    }

    /**
     * Adds days empty labels at each end of the list, in place. With days 2 and 15 labels the list
     * grows to 19, the first real label moving to index 2, which is why updateWeightChart shifts
     * its entries by the same amount.
     */
    private void padLabels(int days, List<String> labels) {
        for (int i = 0; i < days; i++) {
            labels.add(0, "");
            labels.add("");
        }
    }


    /**
     * Traces a rectangle from x=min to x=max between y 0 and 1: up the left edge, across the top,
     * down the right edge. A light grey fill with a transparent line leaves only the shaded band.
     * Expects min not above max; updateBGRanges splits wrapped ranges before calling.
     */
    private ILineDataSet createRangeBand(float min, float max) {

        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(min, 0));
        entries.add(new Entry(min, 1));
        entries.add(new Entry(max, 1));
        entries.add(new Entry(max, 0));

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(Color.parseColor("#F7F7F7"));
        dataSet.setColor(Color.TRANSPARENT);
        return dataSet;
    }


    /**
     * Leaves only the bars: axes, legend, description and touch are all off, and the hidden left
     * axis is fixed at 0..100 so each bar length reads as its percentage.
     */
    private void setupAverageChart() {
        averageBloodGlucoseChart.setNoDataText("");
        averageBloodGlucoseChart.getDescription().setEnabled(false);

        averageBloodGlucoseChart.getAxisRight().setEnabled(false);
        averageBloodGlucoseChart.getAxisLeft().setEnabled(false);
        averageBloodGlucoseChart.getXAxis().setEnabled(false);

        averageBloodGlucoseChart.setDragEnabled(false);
        averageBloodGlucoseChart.setScaleEnabled(false);
        averageBloodGlucoseChart.setTouchEnabled(false);

        AxisBase leftAxis = averageBloodGlucoseChart.getAxisLeft();
        leftAxis.setAxisMinimum(0.0f);
        leftAxis.setAxisMaximum(100f);

        averageBloodGlucoseChart.setFitBars(true);

        averageBloodGlucoseChart.getLegend().setEnabled(false);
    }

    private void setupGlucoseChart() {
        // The band chart gets only the base styling; the readings chart gets the shared styling
        // with argument 2 and extra room at the top.
        ChartUtils.styleBaseChart(glucoseBGChart);
        ChartUtils.styleBarChart(glucoseChart, 2);
        glucoseChart.setExtraOffsets(0, 10, 0, 0);
    }


    private void setupWeightChart() {
           // Same styling helper as glucoseChart, with argument 1 and the same extra top offset.
           ChartUtils.styleBarChart(weightChart, 1);
           weightChart.setExtraOffsets(0, 10, 0, 0);
    }

    /**
     * Callback for getAVG. newAverage wins over average, and a null average shows as empty text. A
     * null result shows 0% for every range. All five keys must be present: a missing one throws
     * JSONException, which is only logged, so the previous figures stay on screen. A reply that
     * comes after the fragment has left its activity is dropped.
     */
    private void onAverageLoaded(String average, String newAverage, JSONObject result,int days){
        if (!isAdded()) return;
        // The unit comes from resources, and updateAverage compares it with R.string.mg_dl to
        // choose the range captions, so mg/dL must arrive as exactly that string.
        String units = context.getString((AppState.getInstance().getPrimaryConfig().getProfile().getGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter? R.string.mg_dl : R.string.mmol_l));
        if (newAverage != null) {
            average = newAverage;
        }
        average = average == null ? "" : average;
        try {
            if (result != null) {
                updateAverage(units, average,
                        result.getInt("_54"),
                        result.getInt("_54_69"),
                        result.getInt("_70_180"),
                        result.getInt("_181_250"),
                        result.getInt("_250"));
            }else{
                updateAverage(units, average,
                        0,
                        0,
                        0,
                        0,
                        0);
            }

        } catch (JSONException e) {
            Log.e("errorGetAvg",e.toString());
        }
    }

    /**
     * Tapping the already selected button does nothing, so there is no duplicate load or event.
     * Otherwise the old button turns unselected and regular, this one selected and bold, the count
     * goes to the presenter, averages are fetched and the choice is tracked. Also runs once from
     * onViewCreated through performClick.
     */
    private void onSevenDaysClicked(View view) {
        if (btn7Days.isSelected())
            return;
        selectedButton.setSelected(false);
        selectedButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.raleway_regular));
        btn7Days.setSelected(true);
        btn7Days.setTypeface(ResourcesCompat.getFont(getContext(), R.font.raleway_bold));
        selectedButton = btn7Days;
        selectedDays = 7;
        presenter.setSelectedDays(7);
        loadAverages(7);
        trackDaysSelected(7);
    }

    /**
     * Same steps as the seven-day handler, for 15 days.
     */
    private void onFifteenDaysClicked(View view) {
        if (btn15Days.isSelected())
            return;
        selectedButton.setSelected(false);
        selectedButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.raleway_regular));
        btn15Days.setSelected(true);
        btn15Days.setTypeface(ResourcesCompat.getFont(getContext(), R.font.raleway_bold));
        selectedButton = btn15Days;
        presenter.setSelectedDays(15);
        loadAverages(15);
        trackDaysSelected(15);
    }

    /**
     * Same steps as the seven-day handler, for 90 days.
     */
    private void onNinetyDaysClicked(View view) {
        if (btn90Days.isSelected())
            return;
        selectedButton.setSelected(false);
        selectedButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.raleway_regular));
        btn90Days.setSelected(true);
        btn90Days.setTypeface(ResourcesCompat.getFont(getContext(), R.font.raleway_bold));
        selectedButton = btn90Days;
        presenter.setSelectedDays(90);
        loadAverages(90);
        trackDaysSelected(90);
    }

    /**
     * Fills the average text and the five percentage labels, each rounded half up (33.5 shows as
     * 34%), then draws the unrounded values as bars.
     */
    private void updateAverage(String glucoseUnit, String update, float less54, float from54To69, float from70To180, float from181To250, float greaterThan250) {
        averageBloodGlucoseChart.clear();

        DecimalFormat df = new DecimalFormat("#.##");

        String avg = update + " " + glucoseUnit;
        averageValue.setText(avg);
        lessThan54.setText(Math.round(less54) + "%");
        value54To69.setText(Math.round(from54To69) + "%");
        value70To180.setText(Math.round(from70To180) + "%");
        value181To250.setText(Math.round(from181To250) + "%");
        this.greaterThan250.setText(Math.round(greaterThan250) + "%");


        ArrayList<BarEntry> yVals = new ArrayList<>();

        // Bars sit at x 0, 25, 50, 75 and 100 with width 15 set below, so neighbouring bars leave
        // a gap of 10 between them.
        yVals.add(new BarEntry(0, less54));
        yVals.add(new BarEntry(25, from54To69));
        yVals.add(new BarEntry(50, from70To180));
        yVals.add(new BarEntry(75, from181To250));
        yVals.add(new BarEntry(100, greaterThan250));

        if (averageBloodGlucoseChart.getData() != null &&
                ((BarData) averageBloodGlucoseChart.getData()).getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) ((BarData) averageBloodGlucoseChart.getData()).getDataSetByIndex(0);
            set1.setValues(yVals);
            ((BarData) averageBloodGlucoseChart.getData()).notifyDataChanged();
            averageBloodGlucoseChart.notifyDataSetChanged();
        } else {
            com.github.mikephil.charting.data.DataSet<BarEntry> set1 = new BarDataSet(yVals, "");
            // Colours apply per entry in order, lowest range first, matching the five entries
            // above.
            set1.setColors(getResources().getColor(R.color.g_purple), getResources().getColor(R.color.g_grey), getResources().getColor(R.color.g_green), getResources().getColor(R.color.g_yellow), getResources().getColor(R.color.g_red));

            set1.setDrawIcons(false);
            set1.setDrawValues(false);

            ArrayList dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            data.setBarWidth(15);


            averageBloodGlucoseChart.setData(data);
        }
        // Captions switch only on an exact match with the mg/dL string; any other unit gets the
        // mmol/L captions.
        if (TextUtils.equals(glucoseUnit, getString(R.string.mg_dl))) {
            lessThan54Title.setText(getString(R.string.avg_glucose_less_than_54));
            title54To69.setText(getString(R.string.avg_glucose_54_to_69));
            title70To180.setText(getString(R.string.avg_glucose_70_to_180));
            title181To250.setText(getString(R.string.avg_glucose_181_to_250));
            greaterThan250Title.setText(getString(R.string.avg_glucose_greater_than_250));
        } else {
            lessThan54Title.setText(getString(R.string.avg_glucose_mmoll_less_than_29));
            title54To69.setText(getString(R.string.avg_glucose_mmoll_30_to_39));
            title70To180.setText(getString(R.string.avg_glucose_mmoll_39_to_100));
            title181To250.setText(getString(R.string.avg_glucose_mmoll_100_to_139));
            greaterThan250Title.setText(getString(R.string.avg_glucose_mmoll_greater_than_139));

        }

        averageBloodGlucoseChart.notifyDataSetChanged();
        averageBloodGlucoseChart.invalidate();
    }

    /**
     * Rebuilds the band chart from scratch: three ranges, each split where it wraps, plus a
     * transparent flat line. A low range from 22 to 6 becomes bands 22 to 23 and 0 to 6.
     */
    private void updateBGRanges(com.github.mikephil.charting.charts.Chart chart, float hypoglycemicMin, float hypoglycemicMax, float hyperglycemiaInRangeMin, float hyperglycemiaInRangeMax, float hyperglycemiaOutOfRangeMin, float hyperglycemiaOutOfRangeMax) {

        LineDataSet dataSet;
        chart.clear();
        List<Entry> entries = new ArrayList<>();
        // One zero point per label keeps the x axis spanning every label even where the bands
        // cover less.
        for (int i = 0; i < ChartLabels.labels.length; i++) {
            entries.add(new Entry(i, 0));
        }
        dataSet = new LineDataSet(entries, "");
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);
        dataSet.setColor(Color.TRANSPARENT);


        ArrayList<ILineDataSet> dataSets1 = new ArrayList<>();
        ILineDataSet ds1;
        // A range whose end is before its start wraps past midnight and is drawn as two bands
        if (hypoglycemicMax < hypoglycemicMin) {
            dataSets1.add(createRangeBand(hypoglycemicMin, 23));
            ds1 = createRangeBand(0, hypoglycemicMax);
        } else
            ds1 = createRangeBand(hypoglycemicMin, hypoglycemicMax);
        dataSets1.add(ds1);

        ILineDataSet ds2;
        if (hyperglycemiaInRangeMax < hyperglycemiaInRangeMin) {
            dataSets1.add(createRangeBand(hyperglycemiaInRangeMin, 23));
            ds2 = createRangeBand(0, hyperglycemiaInRangeMax);
        } else
            ds2 = createRangeBand(hyperglycemiaInRangeMin, hyperglycemiaInRangeMax);
        dataSets1.add(ds2);

        ILineDataSet ds3;
        if (hyperglycemiaOutOfRangeMax < hyperglycemiaOutOfRangeMin) {
            dataSets1.add(createRangeBand(hyperglycemiaOutOfRangeMin, 23));
            ds3 = createRangeBand(0, hyperglycemiaOutOfRangeMax);
        } else
            ds3 = createRangeBand(hyperglycemiaOutOfRangeMin, hyperglycemiaOutOfRangeMax);
        dataSets1.add(ds3);


        dataSets1.add(dataSet);


        LineData LineData = new LineData(dataSets1);
        chart.setData(LineData);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Replaces the glucose curve. Readings equal to 0 count as missing and are skipped, so the
     * curve joins the nearest recorded points across gaps; each value's array index is its x
     * position.
     */
    private void updateGlucoseChart(String unitName, float maxValue, float[] bgLTEH) {
        Log.d("test gluco : ", bgLTEH.toString());
        glucoseChart.clear();
        glucoseChart.getAxisLeft().removeAllLimitLines();

        // Left-axis steps are at least 50 for mg/dL and at least 5 otherwise, the latter with 7
        // extra left offset.
        if (TextUtils.equals(unitName, getString(R.string.mg_dl))) {
            glucoseChart.getAxisLeft().setGranularity(50);
            glucoseChart.setExtraOffsets(0, 10, 0, 0);
        } else {
            glucoseChart.getAxisLeft().setGranularity(5);
            glucoseChart.setExtraOffsets(7, 10, 0, 0);
        }
        LineDataSet set1;
        List<Entry> entries = new ArrayList<>();
        int totalNumberOfDaysRecorded = 0;
        for(int i=0; i < bgLTEH.length; i++){
         if (bgLTEH[i] != 0) {
             totalNumberOfDaysRecorded +=1;
             entries.add(new Entry(i, bgLTEH[i]));
         }
        }

        List<Entry> entries1 = new ArrayList<>();
        for (int i = 0; i < ChartLabels.labels.length; i++) {
            entries1.add(new Entry(i, 0));
        }

        set1 = new LineDataSet(entries, "");

        // A line with one point draws no segment, so circles are turned on when exactly one
        // reading exists; with several they stay off.
        if(totalNumberOfDaysRecorded == 1){
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(true);
        }
        else {
            set1.setDrawCircles(false);
        }
        set1.setDrawValues(false);
        set1.setDrawIcons(false);
        set1.setLineWidth(2f);
        set1.setColor(Color.parseColor("#E617BCE6"));
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);





        // Transparent zero line across every label index keeps the x range full when readings
        // cover only part of the day.
        LineDataSet set2 = new LineDataSet(entries1, "");
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        set2.setDrawIcons(false);
        set2.setColor(Color.TRANSPARENT);


        // The y axis runs from 0 to the presenter's maxValue; the label count is that value
        // truncated, e.g. 300.7 asks for 300.
        glucoseChart.getAxisLeft().setAxisMinimum(0.0f);
        glucoseChart.getAxisLeft().setAxisMaximum(maxValue);
        glucoseChart.getAxisLeft().setLabelCount((int)maxValue);

        ArrayList<ILineDataSet> dataSets1 = new ArrayList<>();
        // Added first so the visible curve is drawn above it.
        dataSets1.add(set2);
        dataSets1.add(set1);


        LineData LineData = new LineData(dataSets1);
        glucoseChart.setData(LineData);
        glucoseChart.notifyDataSetChanged();
        glucoseChart.invalidate();
    }

    /**
     * Takes the figures as ready-made strings, adding a percent sign to the goal and the localized
     * minutes word to the activity time.
     */
    private void updateActivity(String steps, String goalAchievedAt, String activityTime) {
        stepsValue.setText(steps);
        goalAchievedAtValue.setText(goalAchievedAt + "%");
        activityTimeValue.setText(activityTime + " " + getString(R.string.min));
    }

    /**
     * Redraws the weight chart: a y range fixed by unit, an optional faint grid of limit lines
     * from weightMinValue toward weightMaxValue, x labels padded at both ends by a count tied to
     * the period, weights shifted to match, and the last point marked again.
     */
    private void updateWeightChart(boolean shouldUpdateWeightChart,String weightUnit,float weightMinValue,float weightMaxValue,List<String> labels,float[] weightData) {
        weightChart.clear();
        String weightTitle = getResources().getString((R.string.Weight_trend));

        AxisBase leftAxis = weightChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMinimum(0f);
        float cursor;

        // Any unit other than exactly "kg" is treated as pounds.
        if (TextUtils.equals(weightUnit, "kg")) {
            leftAxis.setAxisMaximum(140f);
            leftAxis.setGranularity(30f);

            weightTitle = String.format(weightTitle, getString(R.string.kg));
            weightChartTitle.setText(weightTitle);

            if(shouldUpdateWeightChart) {
                    // Lines every 0.45 from the minimum while below the maximum: min 70 and max 71
                    // give 70, 70.45 and 70.9. No lines when the minimum is not below the maximum.
                    cursor = weightMinValue;
                    while (cursor < weightMaxValue) {
                        LimitLine limitLine = new LimitLine(cursor, "");
                        limitLine.setLineColor(Color.parseColor("#234fce4b"));
                        limitLine.setLineWidth(1);
                        leftAxis.addLimitLine(limitLine);
                        cursor += 0.45f;
                }
                weightChart.getAxisLeft().setDrawLimitLinesBehindData(true);
            }
        } else {
            // The pound axis uses the kg limits converted, so both units show the same span.
            leftAxis.setAxisMaximum(ImperialConverter.kgToLbs(140f));
            leftAxis.setGranularity(ImperialConverter.kgToLbs(30f));

            weightTitle = String.format(weightTitle, getString(R.string.lbs));
            weightChartTitle.setText(weightTitle);
            if(shouldUpdateWeightChart) {
                // Pound lines are one apart, starting at the minimum.
                cursor = weightMinValue;
                while (cursor < weightMaxValue) {
                    LimitLine limitLine = new LimitLine(cursor, "");
                    limitLine.setLineColor(Color.parseColor("#234fce4b"));
                    limitLine.setLineWidth(1);
                    leftAxis.addLimitLine(limitLine);
                    cursor += 1;
                }
            }
            weightChart.getAxisLeft().setDrawLimitLinesBehindData(true);
        }

        AxisBase xAxis = weightChart.getXAxis();
        int daysToAdd = 0;
        // Padding and forced label count depend only on the size: 7 labels get 1 each side (9
        // total, 9 shown), 15 get 2 (19, 10 shown), 30 get 4 (38, 9 shown), 90 get 14 (118, 9
        // shown). Any other size gets no padding and keeps the axis label count.
        if(labels.size() == 7) { // 7 days selected
            daysToAdd = 1;
            xAxis.setLabelCount(9, true);
        }else if(labels.size() == 15) { // 15 days selected
            daysToAdd = 2;
            xAxis.setLabelCount(10, true);
        }else if(labels.size() == 30) { // 30 days selected
            daysToAdd = 4;
            xAxis.setLabelCount(9, true);
        }
        else if(labels.size() == 90) { // 90 days selected
            daysToAdd = 14;
            xAxis.setLabelCount(9, true);
        }

        // Mutates the caller's list, which is longer after this call.
        padLabels(daysToAdd, labels);

        xAxis.setValueFormatter(new LabelValueFormatter(labels));

        LineDataSet set2;
        List<Entry> entries1 = new ArrayList<>();
        // Spans the padded labels so the x range includes the empty ends.
        for (int i = 0; i < labels.size(); i++) {
            entries1.add(new Entry(i, 0));
        }

        set2 = new LineDataSet(entries1, "");
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        set2.setColor(Color.TRANSPARENT);


        LineDataSet set1;
        List<Entry> entries = new ArrayList<>();
        // Zero weights count as missing; each point shifts right by daysToAdd so index 0 lines up
        // with the first real label.
        for (int i = 0; i < weightData.length; i++) {
            if (weightData[i] != 0) {
                entries.add(new Entry(i + daysToAdd, weightData[i]));
            }
        }

        set1 = new LineDataSet(entries, "");
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setLineWidth(1f);
        set1.setCircleColor(Color.parseColor("#55cc53"));
        set1.setColor(Color.parseColor("#55cc53"));


        LineDataSet set3;
        List<Entry> entries2 = new ArrayList<>();
        // Marks the final array index again as its own circle at the same shifted position; an
        // empty array leaves this set empty.
        if (weightData.length > 0) {
            float lastValue = weightData[weightData.length - 1];
            entries2.add(new Entry(weightData.length - 1 + daysToAdd, lastValue));
        }

        set3 = new LineDataSet(entries2, "");
        set3.setDrawCircles(true);
        set3.setDrawValues(false);
        set3.setCircleColor(Color.parseColor("#55cc53"));

        ArrayList<ILineDataSet> dataSets1 = new ArrayList<>();
        dataSets1.add(set2);
        dataSets1.add(set1);
        dataSets1.add(set3);

        LineData LineData = new LineData(dataSets1);
        weightChart.setData(LineData);
        weightChart.notifyDataSetChanged();
        weightChart.invalidate();
    }

    /**
     * Builds a window of whole calendar days ending tonight and requests the averages for it. For
     * 7 days the end is today 23:59:59 and the start, after going back seven days and forward one
     * second, is midnight six days ago, so today is one of the seven.
     */
    private void loadAverages(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);       // set hour of the day
        c.set(Calendar.MINUTE, 59);            // set minutes
        c.set(Calendar.SECOND, 59);            // set seconds
        c.set(Calendar.MILLISECOND, 59);       // set milliseconds
        Date to = c.getTime();
        // "Z" yields an offset such as +0530; only sign and whole hours are sent, so +0530 becomes
        // +5 and -0800 becomes -8, and minutes are dropped.
        String time = new SimpleDateFormat("Z", Locale.UK)  // date format
                .format(c.getTime());
        String sign = time.substring(0, 1);
        int hour = Integer.parseInt(time.substring(1, 3));
        c.add(Calendar.DAY_OF_YEAR, -days);

        // The extra second moves the start from the earlier day's 23:59:59 onto midnight.
        c.add(Calendar.SECOND, 1);
        Date from = c.getTime();

        // dateFormat is declared further down but initialised with the instance, before this can
        // run; the reply lands in onAverageLoaded.
        FenbedexAPI.getInstance().getAVG(AppState.getInstance().getAuthToken(context), AppState.getInstance().getPrimaryConfig().getProfile().getId() + "", dateFormat.format(from), dateFormat.format(to), sign + hour, this::onAverageLoaded);
    }

    /**
     * Sends trendsScreen:days with the count under "day"; a JSON failure is only logged and the
     * event dropped.
     */
    private void trackDaysSelected(int days){
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        try {
            JSONObject json = new JSONObject();
            json.put("day", days);
            analytics.sendEvent("trendsScreen:days", json);
        }catch (JSONException e){
            Log.e("errorTrends",e.toString());
        }
    }

    /**
     * Second precision with a numeric offset; Locale.UK keeps the digits fixed whatever the device
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
    /**
     * Full reload for the current period: presenter data and weights, then averages for the
     * presenter's stored day count and an analytics event. Posted 300 ms after resume or unhide.
     */
    private Runnable refreshTask = new Runnable() {
        public void run() {
            presenter.refreshData();
            presenter.loadWeightData();
            loadAverages(presenter.getSelectedDays());
            trackDaysSelected(presenter.getSelectedDays());
        }
    };

    @Override
    public void showTrends(String unitName, float maxValue, String total, String numberOfDose, String numberOfFastDose, String numberOfSlowDose, String carbs, String predictedFloat, float[] data, float bgLTEHPlaceHolderData, float bgGTEHPlaceHolderData, float bgLTELPlaceHolderData, float bgGTELPlaceHolderData, float bgLTEZPlaceHolderData, String steps, String goalAchievedAt, String activityTime,boolean shouldUpdateWeightChart,String weightUnit,float weightMinValue,float weightMaxValue,List<String> labels,float[] weightData) {
        // Fills the dose, carb and step text, the subtitle with the glucose unit, then the
        // glucose, activity and weight sections in turn.
        carbsValue.setText(carbs);
        doseValue.setText(numberOfDose);
        fastDoseValue.setText(numberOfFastDose);
        slowDoseValue.setText(numberOfSlowDose);
        stepsValue.setText(steps);


        // The subtitle format string takes the unit name as its argument.
        String glucoseSubtitleTitle = String.format(getResources().getString(R.string.glucose_trend_graph_unit_daily_hour_2), unitName);
        glucoseGraphSubtitle.setText(glucoseSubtitleTitle);


        updateGlucoseChart(unitName, maxValue, data);

        updateActivity(steps, goalAchievedAt, activityTime);

        updateWeightChart(shouldUpdateWeightChart,weightUnit,weightMinValue,weightMaxValue,labels,weightData);

    }

    @Override
    public void onResult(TrendsPresenter result) {
        // A null presenter throws at once rather than failing at a later call.
        Preconditions.checkNotNull(result);
        presenter = result;
    }

    @Override
    public void showGlucoseBGRanges(float hypoglycemicMin, float hypoglycemicMax, float hyperglycemiaInRangeMin, float hyperglycemiaInRangeMax, float hyperglycemiaOutOfRangeMin, float hyperglycemiaOutOfRangeMax) {
        // Sends the six bounds to the band chart, which splits any wrapped range.
        updateBGRanges(glucoseBGChart, hypoglycemicMin, hypoglycemicMax, hyperglycemiaInRangeMin, hyperglycemiaInRangeMax, hyperglycemiaOutOfRangeMin, hyperglycemiaOutOfRangeMax);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the inflater's context for later resource and token lookups, and logs a screen
        // view on each view creation.
        context = inflater.getContext();
        AnalyticsManager.getInstance().trackEvent("trendsScreen:show");
        return inflater.inflate(R.layout.fragment_dashboard_trends, container, false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding cancels any pending refresh and stops updates; showing replaces any pending
        // refresh with one 300 ms out and restarts updates, the same steps as onPause and
        // onResume.
        if (hidden) {
            handler.removeCallbacks(refreshTask);
            presenter.stopUpdates();
        } else {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 300);
            presenter.startUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
        presenter.stopUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 300);
        presenter.startUpdates();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up every view, styles the charts, builds the presenter and finally taps the 7-day
        // button to load the first period.
        btn7Days = view.findViewById(R.id.btn7Days);
        btn7Days.setOnClickListener(this::onSevenDaysClicked);
        btn15Days = view.findViewById(R.id.btn15Days);
        btn15Days.setOnClickListener(this::onFifteenDaysClicked);
        btn30Days = view.findViewById(R.id.btn30Days);
        // Same steps as the other day handlers, for 30 days.
        btn30Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btn30Days.isSelected())
                    return;
                selectedButton.setSelected(false);
                selectedButton.setTypeface(ResourcesCompat.getFont(getContext(),R.font.raleway_regular));
                btn30Days.setSelected(true);
                btn30Days.setTypeface(ResourcesCompat.getFont(getContext(),R.font.raleway_bold));
                selectedButton = btn30Days;
                presenter.setSelectedDays(30);
                loadAverages(30);
                trackDaysSelected(30);
            }
        });
        btn90Days = view.findViewById(R.id.btn90Days);
        btn90Days.setOnClickListener(this::onNinetyDaysClicked);
        averageValue = view.findViewById(R.id.tvAverageBloodGlucoseValue);

        lessThan54Title = view.findViewById(R.id.tvLessThan54Title);
        title54To69 = view.findViewById(R.id.tv54To69Title);
        title70To180 = view.findViewById(R.id.tv70To180Title);
        title181To250 = view.findViewById(R.id.tv181To250Title);
        greaterThan250Title = view.findViewById(R.id.tvGreaterThan250Title);


        lessThan54 = view.findViewById(R.id.tvLessThan54);
        value54To69 = view.findViewById(R.id.tv54To69);
        value70To180 = view.findViewById(R.id.tv70To180);
        value181To250 = view.findViewById(R.id.tv181To250);
        greaterThan250 = view.findViewById(R.id.tvGreaterThan250);

        carbsValue = view.findViewById(R.id.tvCarbsValue);
        doseValue = view.findViewById(R.id.tvNumberofDoseValue);
        fastDoseValue = view.findViewById(R.id.tvNumberofFastDoseValue);
        slowDoseValue = view.findViewById(R.id.tvNumberofSlowDoseValue);

        stepsValue = view.findViewById(R.id.tvNumberOfStepsValue);
        goalAchievedAtValue = view.findViewById(R.id.tvGoalAchievedAtValue);
        activityTimeValue = view.findViewById(R.id.tvActivityTimeValue);

        weightChartTitle = view.findViewById(R.id.tvWeightChartTitle);
        weightChart = view.findViewById(R.id.weightChart);
        setupWeightChart();

        glucoseChart = view.findViewById(R.id.glucoseChart);
        glucoseBGChart = view.findViewById(R.id.glucoseBGChart);
        averageBloodGlucoseChart = view.findViewById(R.id.averageBloodGlucoseChart);


        // Must be set before the click below, since the handler unselects selectedButton first.
        selectedButton = btn7Days;
        glucoseGraphSubtitle = view.findViewById(R.id.glucoseGraphSubtitle);
        glucoseChart = view.findViewById(R.id.glucoseChart);
        glucoseBGChart = view.findViewById(R.id.glucoseBGChart);
        setupGlucoseChart();

        averageBloodGlucoseChart = view.findViewById(R.id.averageBloodGlucoseChart);
        setupAverageChart();

        // Nothing is kept from this line; presenter is filled only by onResult, and the click
        // below needs it.
        new DashboardPresenterImpl(this);


        // Runs last because the handler uses presenter, selectedButton and the average views.
        btn7Days.performClick();

    }
}
