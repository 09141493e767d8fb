/*
 * Shows one day of glucose data zoomed in: a chart of shaded time ranges, a sensor line chart and
 * a meter chart of labelled markers. The user changes the day by swiping or through a date picker.
 * selectedDate holds the chosen day; a refresh posted 300 ms after onStart or onResume hands it to
 * the presenter and reloads. The presenter answers through showDaySummary and showBgChart, which
 * fill the charts. The lifecycle methods and that refresh dereference presenter, so onResult must
 * have run before them.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.BasalEntry;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartLabels;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartPoint;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartUtils;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.SwipeTouchListener;
import com.fenbedex.fenbedex.views.RelativeLayoutAlpha;
import com.fenbedex.fenbedex.views.TextViewBtnAlpha;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.internal.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoomActivity extends BaseActivity implements ZoomView {
    /**
     * Reused by refreshRunnable, which replaces it with a fresh instance on each run before
     * setting it to selectedDate.
     */
    private Calendar calendar;
    private LineChart glucoseBgChart;
    private ImageView zoomOutButton;
    /**
     * Epoch milliseconds of the shown day; written from the launch intent, the swipes and the date
     * picker, and read only by refreshRunnable.
     */
    private long selectedDate;
    private RelativeLayoutAlpha relativeLayout;
    private TextViewBtnAlpha dateButton;
    private LineChart cgmChart;
    private LineChart bgmChart;
    /**
     * Set only in onResult and null until then.
     */
    private ZoomDataSource presenter;
    /**
     * Created with the activity, so it is tied to the looper of the thread that constructs it, and
     * refreshRunnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Must parse exactly the text that showDaySummary puts into dateButton, because the swipes
     * read the day back from that label.
     */
    private SimpleDateFormat dateFormat;
    private Runnable refreshRunnable = new Runnable() {


        // The date goes to the presenter before reloadData and refresh are called, and the change
        // is logged with the same timestamp.
        @Override
        public void run() {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedDate);
            presenter.setDate(calendar.getTime());
            trackCalendar(calendar.getTime());

            presenter.reloadData();

            presenter.refresh();
        }
    };

    /**
     * Logs the day as epoch milliseconds under the calendar property.
     */
    private void trackCalendar(Date time) {
        try {
            JSONObject props = new JSONObject();
            props.put("calendar", time.getTime());
            AnalyticsManager.getInstance().sendEvent("zoomGlucoseScreen:calendar", props);
        } catch (JSONException e) {
            // The event is skipped if its properties can't be built
        }
    }

    /**
     * Builds a filled rectangle of height 1 from x=min to x=max: the points rise at min, run
     * across at y=1 and drop at max. For min 6 and max 9 the span from hour 6 to hour 9 is filled,
     * and line color 0 hides the outline.
     */
    private ILineDataSet createRangeSet(float min, float max) {
        List<Entry> yVals2 = new ArrayList<>();
        yVals2.add(new Entry(min, 0));
        yVals2.add(new Entry(min, 1));

        yVals2.add(new Entry(max, 1));

        yVals2.add(new Entry(max, 0));

        LineDataSet rangeSet = new LineDataSet(yVals2, "");
        rangeSet.setDrawCircles(false);
        rangeSet.setDrawCircles(false);
        rangeSet.setDrawValues(false);
        rangeSet.setDrawIcons(false);
        rangeSet.setDrawFilled(true);
        rangeSet.setFillColor(Color.parseColor("#F7F7F7"));
        rangeSet.setColor(0);
        return rangeSet;
    }

    /**
     * Styles the three charts before any data arrives; the two glucose charts also get 10 extra
     * units at the top.
     */
    private void setupCharts() {
        ChartUtils.styleBaseChart(glucoseBgChart);
        ChartUtils.styleLineChart(cgmChart);
        ChartUtils.styleLineChart(bgmChart);

        cgmChart.setExtraOffsets(0, 10, 0, 0);
        bgmChart.setExtraOffsets(0, 10, 0, 0);
    }

    private void onZoomOutClick(View view) {
        onBackPressed();
    }

    /**
     * A null argument throws here instead of leaving the field unset.
     */
    @Override
    public void onResult(ZoomDataSource presenter) {
        Preconditions.checkNotNull(presenter);
        this.presenter = presenter;
    }

    /**
     * Clears the chart and rebuilds it from shaded range sets plus a base set; starts and ends are
     * positions on the ChartLabels axis.
     */
    private void populateRangeChart(com.github.mikephil.charting.charts.Chart chart, float startRange1, float endRange1,
                                    float startRange2, float endRange2,
                                    float startRange3, float endRange3, float startRange4, float endRange4) {

        chart.clear();

        final List<Entry> yVals2 = new ArrayList<>();

        // One zero point per label stretches the data over the whole axis, from 0 to labels.length
        // - 1, even when the ranges are narrow.
        for (int i = 0; i < ChartLabels.labels.length; i++) {
            yVals2.add(new Entry(i, 0f));
        }

        LineDataSet baseSet = new LineDataSet(yVals2, "");
        baseSet.setDrawCircles(false);
        baseSet.setDrawCircles(false);
        baseSet.setDrawValues(false);
        baseSet.setDrawIcons(false);
        baseSet.setColor(0);

        // A range that wraps past midnight is split into two sets
        ArrayList<ILineDataSet> rangeDataSets = new ArrayList<>();
        ILineDataSet rangeSet1;
        // Example: start 22 and end 6 give one set from 22 to 23 and another from 0 to 6. An equal
        // start and end is not a wrap and gives a zero-width set.
        if (endRange1 < startRange1) {
            rangeDataSets.add(createRangeSet(startRange1, 23));
            rangeSet1 = createRangeSet(0, endRange1);
        } else {
            rangeSet1 = createRangeSet(startRange1, endRange1);
        }
        rangeDataSets.add(rangeSet1);

        ILineDataSet rangeSet2;
        if (endRange2 < startRange2) {
            rangeDataSets.add(createRangeSet(startRange2, 23));
            rangeSet2 = createRangeSet(0, endRange2);
        } else {
            rangeSet2 = createRangeSet(startRange2, endRange2);
        }
        rangeDataSets.add(rangeSet2);

        ILineDataSet rangeSet3;
        if (endRange3 < startRange3) {
            rangeDataSets.add(createRangeSet(startRange3, 23));
            rangeSet3 = createRangeSet(0, endRange3);
        } else {
            rangeSet3 = createRangeSet(startRange3, endRange3);
        }
        rangeDataSets.add(rangeSet3);

        rangeDataSets.add(baseSet);
        LineData data = new LineData(rangeDataSets);

        // notifyDataSetChanged and invalidate make the chart recompute its bounds and redraw with
        // the new data.
        chart.setData(data);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Draws meter readings as small colored markers with the reading printed on them; max sets the
     * top of the y axis, and unit picks the thresholds and grid spacing.
     */
    private void renderBgmChart(String unit, float max, List<ChartPoint> items) {
        bgmChart.clear();
        // The target range is taken as mg/dL, since the other branch converts both ends.
        final float minTarget = AppState.getInstance().getSecondaryConfig().getRange().getMin();
        final float maxTarget = AppState.getInstance().getSecondaryConfig().getRange().getMax();

        bgmChart.getAxisLeft().removeAllLimitLines();
        float firstRange;
        float secondRange;
        float thirdRange;
        float fourthRange;
        float fifthRange;
        float sixthRange;
        // The unit is compared with the mg_dl string resource; any other string takes the mmol/L
        // branch with converted thresholds.
        if (TextUtils.equals(unit, getString(R.string.mg_dl))) {
            firstRange = 54;
            secondRange = 69;
            thirdRange = 70;
            fourthRange = 180;
            fifthRange = 181;
            sixthRange = 250;

            bgmChart.getAxisLeft().setGranularity(50f);
            bgmChart.setExtraOffsets(0, 10, 0, 0);

            com.github.mikephil.charting.components.AxisBase limitLines = bgmChart.getAxisLeft();
            // One limit line per whole unit across the target range; for 70 to 180 that is 110
            // lines at 70 through 179, which together shade the band behind the data.
            for (float i = minTarget; i < maxTarget; i++) {
                LimitLine ll1 = new LimitLine(i, "");
                ll1.setLineColor(Color.parseColor("#234fce4b"));
                ll1.setLineWidth(1f);
                limitLines.addLimitLine(ll1);
            }
            bgmChart.getAxisLeft().setDrawLimitLinesBehindData(true);
        } else {
            firstRange = AppUtils.toMmolPerLiter(54);
            secondRange = AppUtils.toMmolPerLiter(69);
            thirdRange = AppUtils.toMmolPerLiter(70);
            fourthRange = AppUtils.toMmolPerLiter(180);
            fifthRange = AppUtils.toMmolPerLiter(181);
            sixthRange = AppUtils.toMmolPerLiter(250);

            bgmChart.getAxisLeft().setGranularity(5);
            bgmChart.setExtraOffsets(7, 10, 0, 0);

            float min = AppUtils.toMmolPerLiter(minTarget);
            float maxL = AppUtils.toMmolPerLiter(maxTarget);

            com.github.mikephil.charting.components.AxisBase limitLines = bgmChart.getAxisLeft();
            // The same band in mmol/L gets a line every 0.1 to suit the smaller unit.
            for (float i = min; i < maxL; i += .1f) {
                LimitLine ll1 = new LimitLine(i, "");
                ll1.setLineColor(Color.parseColor("#234fce4b"));
                ll1.setLineWidth(1f);
                limitLines.addLimitLine(ll1);
            }
            bgmChart.getAxisLeft().setDrawLimitLinesBehindData(true);
        }

        final List<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            float value = items.get(i).getY();
            Entry item;
            // A zero reading gets a plain entry with no icon; any other reading gets a rendered
            // label as its icon.
            if (value != 0) {
                TextView tv = new TextView(this);
                tv.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(this, R.font.raleway_light));
                tv.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(20f, this),
                        AppUtils.dpToPx(20f, this)));
                tv.setTextSize(10);
                // In mg/dL the value is cut to an integer, so 120.7 shows as 120; mmol/L keeps the
                // float text.
                if (TextUtils.equals(unit, getString(R.string.mg_dl))) {
                    tv.setText(((int) value) + "");
                } else {
                    tv.setText(value + "");
                }

                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.WHITE);

                int backgroundResId;
                // The checks run in order and the first match wins, so 54 is purple although it
                // also passes the grey test. In mg/dL, 120 is green, 200 yellow and 300 red.
                if (value <= firstRange) {
                    backgroundResId = R.drawable.background_general_bgm_purple;
                } else if (value >= firstRange && value <= secondRange) {
                    backgroundResId = R.drawable.background_general_bgm_gray;
                } else if (value >= thirdRange && value <= fourthRange) {
                    backgroundResId = R.drawable.background_general_bgm_green;
                } else if (value >= fifthRange && value <= sixthRange) {
                    backgroundResId = R.drawable.background_general_bgm_yellow;
                } else {
                    backgroundResId = R.drawable.background_general_bgm_red;
                }
                tv.setBackgroundResource(backgroundResId);


                // The TextView is never attached to a window, so it is measured without
                // constraints and laid out at that size before its drawing cache can hold pixels.
                tv.setDrawingCacheEnabled(true);
                tv.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                tv.buildDrawingCache(true);
                // The drawable is built from a bitmap made from the cache before caching is turned
                // off.
                Bitmap b = Bitmap.createBitmap(tv.getDrawingCache());
                BitmapDrawable d = new BitmapDrawable(getResources(), b);
                tv.setDrawingCacheEnabled(false);

                // The icon travels with the entry and shows because set1 has icons turned on.
                item = new Entry(items.get(i).getX(), value, d);
            } else {
                item = new Entry(items.get(i).getX(), value);
            }
            yVals.add(item);
        }

        // Zero points over every label keep the x axis spanning all labels even when there are few
        // readings.
        final List<Entry> yVals2 = new ArrayList<>();
        for (int i = 0; i < ChartLabels.labels.length; i++) {
            yVals2.add(new Entry(i, 0f));
        }

        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setDrawCircles(false);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setDrawIcons(true);
        set1.setColor(0);

        LineDataSet set2 = new LineDataSet(yVals2, "");
        set2.setDrawCircles(false);
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        set2.setDrawIcons(false);
        set2.setColor(0);

        // The y axis starts at 0 and ends at max; the label count is max cut to an integer.
        bgmChart.getAxisLeft().setAxisMinimum(0f);
        bgmChart.getAxisLeft().setAxisMaximum(max);
        bgmChart.getAxisLeft().setLabelCount((int) max);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        LineData data = new LineData(dataSets);

        bgmChart.setData(data);
        bgmChart.notifyDataSetChanged();
        bgmChart.invalidate();
    }

    /**
     * Draws sensor readings as colored line segments, breaking the line where readings are far
     * apart and coloring each point by its glucose band.
     */
    private void renderCgmChart(String unit, float max, List<ChartPoint> items) {
        cgmChart.clear();
        cgmChart.getAxisLeft().removeAllLimitLines();

        final float minTarget = AppState.getInstance().getSecondaryConfig().getRange().getMin();
        final float maxTarget = AppState.getInstance().getSecondaryConfig().getRange().getMax();

        // yValsList and colors run in parallel: the segment at index k uses the color list at
        // index k.
        final List<List<Entry>> yValsList = new ArrayList<>();
        final List<List<Integer>> colors = new ArrayList<>();

        float severVeryLow;
        float veryLow;
        float low;
        float high;
        float veryHigh;
        float severeVeryHigh;

        if (TextUtils.equals(unit, getString(R.string.mg_dl))) {
            severVeryLow = 54;
            veryLow = 69;
            low = 70;
            high = 180;
            veryHigh = 181;
            severeVeryHigh = 250;

            cgmChart.getAxisLeft().setGranularity(50f);
            cgmChart.setExtraOffsets(0, 10, 0, 0);

            com.github.mikephil.charting.components.AxisBase limitLines = cgmChart.getAxisLeft();
            for (float i = minTarget; i < maxTarget; i++) {
                LimitLine ll1 = new LimitLine(i, "");
                ll1.setLineColor(Color.parseColor("#234fce4b"));
                ll1.setLineWidth(1f);
                limitLines.addLimitLine(ll1);
            }
            cgmChart.getAxisLeft().setDrawLimitLinesBehindData(true);
        } else {
            severVeryLow = AppUtils.toMmolPerLiter(54);
            veryLow = AppUtils.toMmolPerLiter(69);
            low = AppUtils.toMmolPerLiter(70);
            high = AppUtils.toMmolPerLiter(180);
            veryHigh = AppUtils.toMmolPerLiter(181);
            severeVeryHigh = AppUtils.toMmolPerLiter(250);

            cgmChart.getAxisLeft().setGranularity(5);
            cgmChart.setExtraOffsets(7, 10, 0, 0);

            float min = AppUtils.toMmolPerLiter(minTarget);
            float maxL = AppUtils.toMmolPerLiter(maxTarget);

            com.github.mikephil.charting.components.AxisBase limitLines = cgmChart.getAxisLeft();
            for (float i = min; i < maxL; i += .1f) {
                LimitLine ll1 = new LimitLine(i, "");
                ll1.setLineColor(Color.parseColor("#234fce4b"));
                ll1.setLineWidth(1f);
                limitLines.addLimitLine(ll1);
            }
            cgmChart.getAxisLeft().setDrawLimitLinesBehindData(true);
        }

        List<Entry> yVals = new ArrayList<>();
        List<Integer> colorsArr = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            // A gap of more than 2 on the x axis starts a new segment, so no line crosses it.
            // Points at 3.0, 4.0 and 7.5 form two segments, since 7.5 - 4.0 = 3.5.
            if (i > 0 && (items.get(i).getX() - items.get(i - 1).getX()) > 2) {
                yValsList.add(yVals);
                yVals = new ArrayList<>();

                colors.add(colorsArr);
                colorsArr = new ArrayList<>();
            }

            final float value = items.get(i).getY();

            yVals.add(new Entry(items.get(i).getX(), value));

            final int resId;
            // Bands in mg/dL are: ≤54 purple, above 54 and below 70 grey, 70–180 green, above 180
            // up to 250 yellow. Anything above 250 falls to red.
            if (value <= severVeryLow) {
                resId = R.color.g_purple;
            } else if (value >= severVeryLow && value < low) {
                resId = R.color.g_grey;
            } else if (value >= low && value <= high) {
                resId = R.color.g_green;
            } else if (value > high && value <= severeVeryHigh) {
                resId = R.color.g_yellow;
            } else {
                resId = R.color.g_red;
            }
            // One color per entry, in the same order as yVals.
            colorsArr.add(ContextCompat.getColor(this, resId));
        }
        // The last segment is added after the loop; with no items this adds one empty segment.
        yValsList.add(yVals);
        colors.add(colorsArr);

        List<Entry> yVals2 = new ArrayList<>();
        for (int i = 0; i < ChartLabels.labels.length; i++) {
            yVals2.add(new Entry(i, 0));
        }

        LineDataSet set2 = new LineDataSet(yVals2, "");
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        set2.setDrawIcons(false);
        set2.setColor(0);

        cgmChart.getAxisLeft().setAxisMinimum(0f);
        cgmChart.getAxisLeft().setAxisMaximum(max);
        cgmChart.getAxisLeft().setLabelCount((int) max);

        // The zero base set comes first, then one set per segment, each drawn 2.5 wide with its
        // own colors per point.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set2);
        for (List<Entry> yV : yValsList) {
            LineDataSet set1 = new LineDataSet(yV, "");
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            set1.setDrawIcons(false);
            set1.setLineWidth(2.5f);
            set1.setColors(colors.get(yValsList.indexOf(yV)));
            dataSets.add(set1);
        }

        cgmChart.getAxisLeft().setAxisMinimum(0f);
        cgmChart.getAxisLeft().setAxisMaximum(max);
        cgmChart.getAxisLeft().setLabelCount((int) max);
        LineData data = new LineData(dataSets);

        cgmChart.setData(data);
        cgmChart.notifyDataSetChanged();
        cgmChart.invalidate();
    }

    /**
     * Sets the date label that the swipes later parse, then redraws the sensor and meter charts
     * with the same unit and axis maximum.
     */
    @Override
    public void showDaySummary(String date, String bgUnit, float maxGlucose, String from1, String to1,
                               String from2, String to2, List<ChartPoint> bgmItems,
                               List<ChartPoint> cgmItems, float[] foodInsulinItems,
                               float[] foodItems, List<BasalEntry> basalItems,
                               int[] glucoseEvents, float totalInsulin,
                               float averageGlucose, float minGlucose,
                               float maxGlucose2,
                               float variation, float tir,
                               String insulinSensitivityFactor,
                               String glucoseCarbohydratesFactor, String insulinDecayTime,
                               String glucoseInsulinDurationTime, boolean showFoodData,
                               String from, float value) {
        dateButton.setText(date);

        renderCgmChart(bgUnit, maxGlucose, cgmItems);
        renderBgmChart(bgUnit, maxGlucose, bgmItems);
    }

    @Override
    public void showDatePicker(long minDate, long maxDate, Calendar currentDateCalendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(ZoomActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // getInstance keeps the current time of day, since set replaces only the year,
                // month and day; the picker's month is zero-based, like Calendar's.
                Calendar gregorianCalendar = Calendar.getInstance();
                gregorianCalendar.set(year, month, day);
                selectedDate = gregorianCalendar.getTimeInMillis();
                presenter.setDate(gregorianCalendar.getTime());
            }
        }, currentDateCalendar.get(Calendar.YEAR), currentDateCalendar.get(Calendar.MONTH), currentDateCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zoom_in);

        AnalyticsManager.getInstance().trackEvent("zoomGlucoseScreen:show");

        // Without a date extra this is 0, the start of the epoch.
        selectedDate = getIntent().getLongExtra("date", 0);

        relativeLayout = findViewById(R.id.relative_layout);
        dateButton = findViewById(R.id.date);
        bgmChart = findViewById(R.id.bgmChart);
        cgmChart = findViewById(R.id.cgmChart);
        glucoseBgChart = findViewById(R.id.glucoseBGChart);
        zoomOutButton = findViewById(R.id.ivZoomOut);
        zoomOutButton.setOnClickListener(this::onZoomOutClick);
        // Uses the device's default locale, so the label must be written in the same pattern and
        // language for parsing to work.
        dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");

        // Each swipe moves one day from the day shown in the label, not from selectedDate. A label
        // that does not match dateFormat makes parse throw ParseException out of the handler.
        relativeLayout.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() throws ParseException {
                Date d = dateFormat.parse(dateButton.getText().toString());
                d.toString();
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                // Going back has no lower limit here.
                c.add(Calendar.DATE, -1);
                selectedDate = c.getTimeInMillis();
                presenter.setDate(c.getTime());
                trackCalendar(c.getTime());
            }

            @Override
            public void onSwipeLeft() throws ParseException {
                Date d = dateFormat.parse(dateButton.getText().toString());
                d.toString();
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                // The parsed day starts at midnight. From yesterday, the next day (today's
                // midnight) is not after now and is allowed; from today, the next midnight is
                // after now and is refused.
                c.add(Calendar.DATE, 1);
                // A day after now is not sent to the presenter, and selectedDate is not moved
                // forward.
                if (!c.getTime().after(Calendar.getInstance().getTime())) {
                    selectedDate = c.getTimeInMillis();
                    presenter.setDate(c.getTime());
                    trackCalendar(c.getTime());
                }

            }
        });

        setupCharts();

        // The new object is not kept here; presenter is set through onResult.
        new DashboardGeneralPresenter(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling the pending refresh keeps it from running while the screen is paused.
        handler.removeCallbacks(refreshRunnable);

        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing first leaves at most one refresh pending, so onStart followed by onResume gives
        // a single reload 300 ms after onResume.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 300);

        presenter.start();
    }

    @Override
    public void onStart() {
        super.onStart();

        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 300);

        presenter.start();
    }

    @Override
    public void showBgChart(float startRange1, float endRange1, float startRange2, float endRange2,
                            float startRange3, float endRange3, float startRange4, float endRange4) {
        // Passes the presenter's range positions to populateRangeChart to shade glucoseBgChart.
        populateRangeChart(glucoseBgChart, startRange1, endRange1, startRange2, endRange2, startRange3, endRange3, startRange4, endRange4);
    }

}
