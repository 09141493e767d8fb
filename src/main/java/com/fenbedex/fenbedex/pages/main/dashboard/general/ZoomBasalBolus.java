/*
 * Shows one day of insulin delivery as zoomed charts: a stepped basal line, stacked bolus bars
 * with carb and total badges, and a chart of gray bands for meal time ranges. A ZoomDataSource
 * handed over through onResult supplies the data, and showDaySummary, showBgChart and
 * showDatePicker are the ZoomView callbacks that draw the charts and open the picker. The shown
 * day is kept in two places, selectedMillis and the date text. The date picker and left/right
 * swipes move the day and pass it to the data source. reloadTask, posted from onStart and
 * onResume, pushes selectedMillis to the data source and reloads it.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.BasalEntry;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartLabels;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartPoint;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartUtils;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.SwipeTouchListener;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.views.RelativeLayoutAlpha;
import com.fenbedex.fenbedex.views.TextViewBtnAlpha;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.internal.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoomBasalBolus extends BaseActivity implements ZoomView {

  private RelativeLayoutAlpha layout;
  private LineChart bgChart;
  private BarChart carbsChart;
  private BarChart bolusNumChart;

  private ImageView zoomOutButton;

  private TextViewBtnAlpha dateText;
  /**
   * Same pattern as dateParser, in the default locale; buildGlucoseLine formats today with it to
   * tell whether the shown day is today.
   */
  private SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE d MMMM yyyy");
  private SimpleDateFormat dateParser;

  /**
   * Shown day as epoch millis, read by reloadTask. Its time of day is whatever the last setter
   * left: midnight after a swipe, the current clock time after a pick.
   */
  private long selectedMillis;
  private Calendar calendar;
  private Handler handler = new Handler();
  /**
   * Runs 300 ms after onStart or onResume: pushes selectedMillis into the data source, then
   * reloads and refreshes it. It also overwrites the calendar field.
   */
  private Runnable reloadTask = new Runnable() {
    @Override
    public void run() {
      calendar = Calendar.getInstance();
      calendar.setTimeInMillis(selectedMillis);
      dataSource.setDate(calendar.getTime());
      dataSource.reloadData();
      dataSource.refresh();
    }
  };
  private ZoomDataSource dataSource;
  private LineChart basalChart;

  /**
   * Logs the chosen day's epoch millis under "calendar"; if building the JSON fails, no event is
   * sent and the error is dropped.
   */
  private void trackDateSelection(Date date) {
    try {
      JSONObject properties = new JSONObject();
      properties.put("calendar", date.getTime());

      AnalyticsManager.getInstance().logEvent("zoomInsulinScreen:calendar", properties);
    } catch (JSONException e) {
    }
  }

  /**
   * Builds the basal step line from points already sorted by time and deduplicated in
   * drawBolusCharts. Example, not today, with points (2.0, 1.5) and (5.0, 0.8): entries (1.99, 0),
   * (2.0, 1.5), (2.01, 1.5), (5.0, 0.8), (23.9, 0.8).
   */
  private LineData buildGlucoseLine(List<BasalEntry> points, String selectedDate) {
    LineData data = new LineData();
    ArrayList<Entry> glucoseLine = new ArrayList<>();
    Date newDate = new Date();
    String currentDateString = dateFormatter.format(newDate);
    // Start the stepped line from zero just before the first point
    if(points.size() > 0){
      // A first point at time 0 gets no lead-in. At 0.005 the lead-in sits at the same x, since
      // only times above 0.01 are shifted back.
      if(points.get(0).getTime() > 0){
        glucoseLine.add(new Entry(points.get(0).getTime() - ((points.get(0).getTime() > 0.01f) ? 0.01f : 0f), 0));
      }
    }

    for (int i = 0; i < points.size(); i++) {
      glucoseLine.add(new Entry(points.get(i).getTime(), points.get(i).getValue()));
      // The +0.01 copy is added for every point but the last, holding each value flat until just
      // after its own time.
      if (i+1 < points.size()){
        glucoseLine.add(new Entry(points.get(i).getTime() + 0.01f, points.get(i).getValue()));
      }
      // Extend the last value to the end of the day unless the shown day is today
      if(i+1 == points.size() && !ChartUtils.equalsIgnoreCase(selectedDate, currentDateString)){
        glucoseLine.add(new Entry(23.9f, points.get(i).getValue()));
      }
    }

    // Invisible zero line at x = 0 to labels.length - 1, so the chart's x range spans every label
    // even when the basal line is short.
    List<Entry> generalEntries = new ArrayList<>();
    for (int i = 0; i < ChartLabels.labels.length; i++) {
      generalEntries.add(new Entry(i, 0));
    }

    LineDataSet generalLine = new LineDataSet(generalEntries, "");
    generalLine.setDrawCircles(false);
    generalLine.setDrawValues(false);
    generalLine.setDrawIcons(false);
    generalLine.setColor(Color.TRANSPARENT);

    LineDataSet glucoseDataSet = new LineDataSet(glucoseLine, "");
    glucoseDataSet.setMode(LineDataSet.Mode.STEPPED);
    glucoseDataSet.setColor(ContextCompat.getColor(this, R.color.blue));
    glucoseDataSet.setLineWidth(2f);
    glucoseDataSet.setDrawValues(false);
    glucoseDataSet.setDrawIcons(false);
    glucoseDataSet.setDrawCircles(false);
    glucoseDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    data.addDataSet(generalLine);
    data.addDataSet(glucoseDataSet);
    return data;
  }

  /**
   * Returns a filled rectangle with no visible outline, from x = min to x = max with height 1,
   * used as the gray band for one time range.
   */
  private ILineDataSet buildRangeSet(float min, float max) {
    List<Entry> entries = new ArrayList<>();
    entries.add(new Entry(min, 0f));
    entries.add(new Entry(min, 1f));
    entries.add(new Entry(max, 1f));
    entries.add(new Entry(max, 0f));
    LineDataSet set = new LineDataSet(entries, "");
    set.setDrawCircles(false);
    set.setDrawCircles(false);
    set.setDrawValues(false);
    set.setDrawIcons(false);
    set.setDrawFilled(true);
    set.setFillColor(Color.parseColor("#F7F7F7"));
    set.setColor(Color.TRANSPARENT);
    return set;
  }

  /**
   * Keeps the current clock time of day, since only year, month and day are set; month is
   * zero-based as the picker delivers it. The new date only goes to the data source; no reload is
   * posted here.
   */
  private void onDatePicked(DatePicker view, int year, int month, int day) {
    Calendar newCalendar = Calendar.getInstance();
    newCalendar.set(year, month, day);
    selectedMillis = newCalendar.getTimeInMillis();
    ZoomBasalBolus.this.dataSource.setDate(newCalendar.getTime());

    trackDateSelection(newCalendar.getTime());
  }


  /*
   * DRAW BG CHART
   */
  private void drawBgChart(com.github.mikephil.charting.charts.Chart mChart,
                             float breakfastStart, float breakfastEnd,
                             float lunchStart, float lunchEnd,
                             float dinnerStart, float dinnerEnd,
                             float fastStart, float fastEnd) {

    // Drops the previous data sets so the bands are rebuilt from scratch on each call.
    mChart.clear();

    List<Entry> generalEntries = new ArrayList<>();
    //general line
    for (int i = 0; i < ChartLabels.labels.length; i++) {
      generalEntries.add(new Entry(i, 0));
    }

    LineDataSet generalLine = new LineDataSet(generalEntries, "");
    generalLine.setDrawCircles(false);
    generalLine.setDrawCircles(false);
    generalLine.setDrawValues(false);
    generalLine.setDrawIcons(false);
    generalLine.setColor(Color.TRANSPARENT);

    ArrayList<ILineDataSet> dataSets = new ArrayList<>();

    // Ranges crossing midnight are split in two
    if (breakfastEnd < breakfastStart) {
      dataSets.add(buildRangeSet(breakfastStart, 23f));
      dataSets.add(buildRangeSet(0f, breakfastEnd));
    } else {
      dataSets.add(buildRangeSet(breakfastStart, breakfastEnd));
    }
    if (lunchEnd < lunchStart) {
      dataSets.add(buildRangeSet(lunchStart, 23f));
      dataSets.add(buildRangeSet(0f, lunchEnd));
    } else {
      dataSets.add(buildRangeSet(lunchStart, lunchEnd));
    }
    if (dinnerEnd < dinnerStart) {
      dataSets.add(buildRangeSet(dinnerStart, 23f));
      dataSets.add(buildRangeSet(0f, dinnerEnd));
    } else {
      dataSets.add(buildRangeSet(dinnerStart, dinnerEnd));
    }
    // Added last, the invisible line keeps the x range covering every label index.
    dataSets.add(generalLine);

    LineData data = new LineData(dataSets);
    mChart.setData(data);
    mChart.notifyDataSetChanged();
    mChart.invalidate();
  }

  /*
   * DRAW BOLUS CHARTS
   */
   private void drawBolusCharts(float[] normal, float[] extended,
                               List<BasalEntry> bP, int[] bN, float maxY, String selectedDate) {
  
    // All three charts are cleared first so stale sets never mix with the new ones.
    carbsChart.clear();
    bolusNumChart.clear();
    basalChart.clear();

    // Sorts the caller's list in place into ascending time order, which the dedup pass and
    // buildGlucoseLine rely on.
    Collections.sort(bP, new Comparator<BasalEntry>() {
      @Override
      public int compare(BasalEntry rhs, BasalEntry lhs) {
        return Float.compare(rhs.getTime(), lhs.getTime());
      }
    });

    ArrayList<BasalEntry> basalPoints = new ArrayList<>();
    for (int i = 0; i < bP.size(); i++) {

      BasalEntry point = bP.get(i);
      if(basalPoints.size() > 0){
        BasalEntry lastPoint = basalPoints.get(basalPoints.size() - 1);

        // Checks only against the last kept point: a point is dropped when its value equals that
        // point's value or its getDate() result is == to that point's. Example: values 1.0, 1.0,
        // 0.5, 1.0 keep 1.0, 0.5, 1.0.
        if(point.getValue() == lastPoint.getValue() || point.getDate() == lastPoint.getDate()){
          continue;
        }
      }

      basalPoints.add(point);
    }

    basalChart.getAxisLeft().setAxisMinimum(0);
    if(!basalPoints.isEmpty()){

      // Small rates get a fixed 0 to 4 scale; otherwise the top is the max plus 5, e.g. max 3.2
      // gives 8.2.
      if(ChartUtils.maxValue(basalPoints) < 2f) {
        basalChart.getAxisLeft().setGranularity(1f);
        basalChart.getAxisLeft().setAxisMaximum(4f);
        basalChart.getAxisLeft().setLabelCount(3);
      }else{
        basalChart.getAxisLeft().setGranularity(1f);
        basalChart.getAxisLeft().setAxisMaximum(ChartUtils.maxValue(basalPoints) + 5f);
        basalChart.getAxisLeft().setLabelCount(5);
      }
    }else{

      // With no basal points the axis falls back to maxY, with steps of 5 below 40, 10 from 40 to
      // 100 and 50 above.
      basalChart.getAxisLeft().setAxisMaximum(maxY);
      basalChart.getAxisLeft().setLabelCount((int) maxY);

      if(maxY < 40){
        basalChart.getAxisLeft().setGranularity(5f);
      }else if(maxY >= 40 && maxY <= 100){
        basalChart.getAxisLeft().setGranularity(10f);
      }else{
        basalChart.getAxisLeft().setGranularity(50f);
      }
    }
    // Padding
    basalChart.setExtraOffsets(7f, 10f, 0f, 0f);

    carbsChart.getAxisRight().setAxisMinimum(0);
    bolusNumChart.getAxisRight().setAxisMinimum(0);
    carbsChart.getAxisRight().setAxisMaximum(maxY);
    carbsChart.getAxisRight().setLabelCount((int) maxY);


    // maxY up to 99 gives the bolus-count axis a 0 to 10 range; a larger maxY gives 0 to 999.
    if (maxY <= 99) {
      bolusNumChart.getAxisRight().setAxisMaximum(10f);
    } else {
      bolusNumChart.getAxisRight().setAxisMaximum(999f);
    }
    float offset;
    // The factor picked here, along with the matching step and offsets, is scaled by maxY below:
    // maxY 30 gives 2.4, 60 gives 3.3, 150 gives 9.75.
    if (maxY < 40) {
      offset = 0.08f;
      carbsChart.getAxisRight().setGranularity(5f);
      carbsChart.setExtraOffsets(22f, 0f, -4f, 0f);
      bolusNumChart.setExtraOffsets(22f, 0f, -4f, 0f);
    } else if (maxY >= 40 && maxY < 100) {
      offset = 0.055f;
      carbsChart.getAxisRight().setGranularity(10f);
      carbsChart.setExtraOffsets(22f, 0f, 0f, 0f);
      bolusNumChart.setExtraOffsets(22f, 0f, 0f, 0f);
    } else {
      offset = 0.065f;
      carbsChart.getAxisRight().setGranularity(50f);
      carbsChart.setExtraOffsets(22f, 0f, -10f, 0f);
      bolusNumChart.setExtraOffsets(22f, 0f, -10f, 0f);
    }
    // offset is in right-axis units and places the carb badge just above the top of the stacked
    // bar.
    offset = maxY * offset;

    List<BarEntry> normalPoints = new ArrayList<>();
    List<BarEntry> carbAmmountsPoints = new ArrayList<>();
    List<BarEntry> normalGeneralPoints = new ArrayList<>();

    // normal, extended and bN are indexed per label, so each needs at least labels.length entries
    // or this throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < ChartLabels.labels.length; i++) {
      float extendedPoint = extended[i];
      float normalPoint = normal[i];
      int carbAmmountPoint = bN[i];

      float normalAndExtendedPoint = normalPoint + extendedPoint;

      
     // A zero carb count gets a zero-height bar with no icon, so normalGeneralPoints still holds
     // one entry per index.
     if (carbAmmountPoint != 0) {
        // Render the carb amount badge into a drawable used as the bar icon
        TextView carbAmmount = new TextView(this);
        carbAmmount.setTypeface(ResourcesCompat.getFont(this, R.font.raleway_light));
        carbAmmount.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(20f, this), AppUtils.dpToPx(20f, this)));
        carbAmmount.setBackgroundResource(R.drawable.background_general_crab);
        carbAmmount.setText("" + carbAmmountPoint);
        carbAmmount.setTextSize(11f);
        // 17 is Gravity.CENTER.
        carbAmmount.setGravity(17);
        carbAmmount.setTextColor(Color.WHITE);

        carbAmmount.setDrawingCacheEnabled(true);
        // The off-screen view is measured and laid out by hand so its drawing cache has a size to
        // render into.
        carbAmmount.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        carbAmmount.layout(0, 0, carbAmmount.getMeasuredWidth(),
            carbAmmount.getMeasuredHeight());
        carbAmmount.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(carbAmmount.getDrawingCache());
        BitmapDrawable bd = new BitmapDrawable(getResources(), b);
        carbAmmount.setDrawingCacheEnabled(false);

        // Stack order is extended then normal, which the two colors on barDataSet follow in that
        // order.
        normalPoints.add(new BarEntry(i, new float[]{extendedPoint, normalPoint}));
        // Transparent bar whose top sits offset above the stacked total; its icon is the badge
        // bitmap.
        normalGeneralPoints.add(new BarEntry(i, normalAndExtendedPoint + offset, bd));

      } else {
        normalPoints.add(new BarEntry(i, new float[]{extendedPoint, normalPoint}));
        normalGeneralPoints.add(new BarEntry(i, 0f));
      }

      // Totals of 3 or more get a number badge on the bolus-count chart. Example: 4.5 shows "4.5",
      // 4.0 shows "4".
      if (normalAndExtendedPoint >= 3) {
        BarEntry entry;
        String ammount = "";

        if (normalAndExtendedPoint - ((int) normalAndExtendedPoint) > 0) {
          ammount = normalAndExtendedPoint + "";
        } else {
          ammount = ((int) normalAndExtendedPoint) + "";
        }
        TextView carbAmmount = new TextView(this);
        carbAmmount.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(20f, this), AppUtils.dpToPx(20f, this)));
        carbAmmount.setGravity(17);
        carbAmmount.setTextColor(Color.WHITE);
        carbAmmount.setText(ammount);
        carbAmmount.setDrawingCacheEnabled(true);
        carbAmmount.measure(View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED));
        carbAmmount.layout(0, 0, carbAmmount.getMeasuredWidth(),
            carbAmmount.getMeasuredHeight());
        carbAmmount.buildDrawingCache(true);
        carbAmmount.setTextSize(9f);
        carbAmmount.setText(ammount);
         // Longer labels are drawn rotated
         if(ammount.length() >= 3){
           carbAmmount.setPadding(0,0,20,0);
        Bitmap b = Bitmap.createBitmap(carbAmmount.getDrawingCache());
        Matrix matrix = new Matrix();
        int originalHeight = b.getWidth();
        int originalWidth = b.getHeight();
        matrix.setRotate(90.0f);
        Bitmap rotateBitMap = Bitmap.createBitmap(b, 0, 0, originalHeight, originalWidth, matrix, true);
        BitmapDrawable bd = new BitmapDrawable(getResources(), rotateBitMap);
        carbAmmount.setDrawingCacheEnabled(false);
        // The icon rides on a zero-height bar, so only the badge is visible.
        entry = new BarEntry(i, 0f, bd);
        carbAmmountsPoints.add(entry);}
        else{
        Bitmap b = Bitmap.createBitmap(carbAmmount.getDrawingCache());
        BitmapDrawable bd = new BitmapDrawable(getResources(), b);
        carbAmmount.setDrawingCacheEnabled(false);

        entry = new BarEntry(i, 0f, bd);
        carbAmmountsPoints.add(entry);}

      } else {
        carbAmmountsPoints.add(new BarEntry(i, 0f));
      }

    }


    DataSet<BarEntry> barDataSet = new BarDataSet(normalPoints, "");
    barDataSet.setDrawIcons(false);
    barDataSet.setDrawValues(false);
    barDataSet.setColors(Color.parseColor("#17BCE6"), Color.parseColor("#82E6FF"));

    // Transparent bars whose icons are the total badges; drawn on bolusNumChart.
    DataSet<BarEntry> ammountRestDataSet = new BarDataSet(carbAmmountsPoints, "");
    ammountRestDataSet.setDrawIcons(true);
    ammountRestDataSet.setDrawValues(false);
    ammountRestDataSet.setColor(Color.TRANSPARENT);

    DataSet<BarEntry> generalSet = new BarDataSet(normalGeneralPoints, "");
    generalSet.setDrawIcons(true);
    generalSet.setDrawValues(false);
    generalSet.setColor(Color.TRANSPARENT);


    // All three bar sets use the right axis, whose ranges were set above.
    ammountRestDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
    barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
    generalSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

    // Raw lists, because BarData takes the DataSet-typed sets built above.
    ArrayList carbsChartDataSets = new ArrayList<>();
    carbsChartDataSets.add(barDataSet);
    carbsChartDataSets.add(generalSet);

    ArrayList bNumChartDataSets = new ArrayList<>();
    bNumChartDataSets.add(ammountRestDataSet);

    // Both bar data objects use bars half an x unit wide.
    BarData carbsData = new BarData(carbsChartDataSets);
    carbsData.setBarWidth(0.5f);
    BarData bNumData = new BarData(bNumChartDataSets);
    bNumData.setBarWidth(0.5f);

    carbsChart.setData(carbsData);
    carbsChart.notifyDataSetChanged();
    carbsChart.invalidate();
    bolusNumChart.setData(bNumData);
    bolusNumChart.notifyDataSetChanged();
    bolusNumChart.invalidate();

    // The basal line is built from the sorted, deduplicated points and the shown date.
    basalChart.setData(buildGlucoseLine(basalPoints, selectedDate));
    basalChart.notifyDataSetChanged();
    basalChart.invalidate();


  }


  @Override
  public void onResult(ZoomDataSource value) {
    // A null source throws here, before any lifecycle callback can use it.
    Preconditions.checkNotNull(value);
    this.dataSource = value;
  }

  @Override
  public void showBgChart(float breakfastStart, float breakfastEnd,
                          float lunchStart, float lunchEnd,
                          float dinnerStart, float dinnerEnd,
                          float fastStart, float fastEnd) {
    drawBgChart(bgChart, breakfastStart, breakfastEnd, lunchStart, lunchEnd,  dinnerStart, dinnerEnd, fastStart, fastEnd);
  }

  @Override
  public void showDatePicker(long minDate, long maxDate, Calendar calendar) {
    // The picker opens on the given calendar's day; minDate and maxDate, in epoch millis, limit
    // what can be picked.
    DatePickerDialog picker = new DatePickerDialog(
        this, (v, y, m, d) -> onDatePicked(v, y, m, d),
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    picker.getDatePicker().setMinDate(minDate);
    picker.getDatePicker().setMaxDate(maxDate);
    picker.show();
  }

  @Override
  public void showDaySummary(String date, String title, float currentBg, String currentBgUnits,
                             String carbohydrates, String insulin, String units, List<ChartPoint> bgPoints,
                             List<ChartPoint> carbsPoints, float[] normal, float[] extended,
                             List<BasalEntry> basalPoints, int[] bolusNumPoints,
                             float maxYY, float breakfastStart, float breakfastEnd,
                             float lunchStart, float lunchEnd, float dinnerStart,
                             String highGlucoseString, String glucoseAverageString,
                             String lowGlucoseString, String glucouseUnitsString, boolean carbsCalculated,
                             String carbsString, float carbs) {
    String dateString = date;
    // The text set here is what the swipe handlers parse back, so date must follow "EEEE d MMMM
    // yyyy" in the default locale or a swipe throws ParseException.
    dateText.setText(date);
    dateText.setText(dateString);
    // Only the bolus arrays, basal points, bolus counts and maxYY feed the charts; date decides
    // whether the basal line runs to the end of the day.
    drawBolusCharts(normal, extended, basalPoints, bolusNumPoints, maxYY, date);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_zoom_pump);
    AnalyticsManager.getInstance().logEvent("zoomInsulinScreen:show");

    // A missing extra gives 0, the epoch, until a pick or swipe changes it.
    selectedMillis = getIntent().getLongExtra("date", 0);


    layout = findViewById(R.id.relative_layout);
    dateText = findViewById(R.id.date);
    bgChart = findViewById(R.id.BasalBolusBGChart);
    carbsChart = findViewById(R.id.bolusCarbsChart);
    bolusNumChart = findViewById(R.id.bolusNumChart);
    basalChart = findViewById(R.id.basalChart);

    ChartUtils.styleDashboardCharts(bgChart, carbsChart, bolusNumChart, basalChart);

    //BackButton
    zoomOutButton = findViewById(R.id.ivZoomOut);
    zoomOutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });


    // Swipe left/right to change the shown day
    dateParser = new SimpleDateFormat("EEEE d MMMM yyyy");


    // Swipes work out the new day from the date text, not from selectedMillis.
    layout.setOnTouchListener(new SwipeTouchListener(ZoomBasalBolus.this) {

      @Override
      public void onSwipeLeft() throws ParseException {
        String date = dateText.getText().toString();
        Date f = dateParser.parse(date);
        f.toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(f);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // A day after now is refused, and selectedMillis is not moved forward.
        if (!calendar.getTime().after(Calendar.getInstance().getTime())) {
          selectedMillis = calendar.getTimeInMillis();
          ZoomBasalBolus.this.dataSource.setDate(calendar.getTime());
          trackDateSelection(calendar.getTime());
        }
      }

      @Override
      public void onSwipeRight() throws ParseException {
        String date = dateText.getText().toString();
        Date f = dateParser.parse(date);
        f.toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(f);
        // Backward swipes have no lower bound here.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        selectedMillis = calendar.getTimeInMillis();
        ZoomBasalBolus.this.dataSource.setDate(calendar.getTime());
        trackDateSelection(calendar.getTime());
      }
    });

    // The presenter gets this view; dataSource stays null until onResult supplies it, and onStart,
    // onResume and onPause use it without a check.
    new DashboardGeneralPresenter(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancels a reload not yet run so it cannot fire while paused.
    handler.removeCallbacks(reloadTask);
    dataSource.stop();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Removing before posting keeps at most one pending reload when onStart and onResume run back
    // to back.
    handler.removeCallbacks(reloadTask);
    handler.postDelayed(reloadTask, 300);
    dataSource.start();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Same 300 ms delayed reload as onResume; any earlier posting is removed first.
    handler.removeCallbacks(reloadTask);
    handler.postDelayed(reloadTask, 300);
    dataSource.start();
  }
}
