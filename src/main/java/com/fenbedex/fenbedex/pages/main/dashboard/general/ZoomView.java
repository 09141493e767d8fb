/*
 * Declares the screen contract for the zoom views. The view receives a ZoomDataSource through the
 * ValueCallback it extends. It is asked to draw meal-range bands, open a date picker bounded by
 * min and max times, and render one day's summary.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import com.fenbedex.fenbedex.pages.main.dashboard.chart.BasalEntry;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartPoint;
import com.fenbedex.fenbedex.views.base.ValueCallback;

import java.util.Calendar;
import java.util.List;

public interface ZoomView extends ValueCallback<ZoomDataSource> {

  void showBgChart(float breakfastStart, float breakfastEnd,
                   float lunchStart, float lunchEnd,
                   float dinnerStart, float dinnerEnd,
                   float fastStart, float fastEnd);

  /**
   * minDate and maxDate are epoch millis bounds; calendar gives the day the picker opens on.
   */
  void showDatePicker(long minDate, long maxDate, Calendar calendar);

  /**
   * The shown implementation parses date back as "EEEE d MMMM yyyy" on swipes, so callers must
   * format it that way.
   */
  void showDaySummary(String date, String title, float currentBg, String currentBgUnits,
                      String carbohydrates, String insulin, String units, List<ChartPoint> bgValues,
                      List<ChartPoint> carbValues, float[] normal, float[] extended,
                      List<BasalEntry> basal, int[] carbsNumArray,
                      float maxY, float breakfastStart, float breakfastEnd,
                      float lunchStart, float lunchEnd, float dinnerStart,
                      String highGlucoseString, String glucoseAverageSrting,
                      String lowGlucoseString, String glucouseUnitsString, boolean carbsCalculated,
                      String carbsString, float carbs);
}
