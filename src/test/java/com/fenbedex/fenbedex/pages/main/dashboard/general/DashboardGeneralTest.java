/*
 * Checks the general dashboard page: the day summary of totals, ranges and charts for today's
 * seeded records, and moving between days by date picker, horizontal swipe and toolbar calendar.
 * days() is also the seed data for the logbook tests, and text and entry read labels and chart
 * points from the page's view.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.dashboard.DashboardFlow;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class DashboardGeneralTest extends DashboardFlow {

    /** Today: meter readings, CGM, doses, meals, activity, weight; yesterday one low reading. */
    public static DiabRecordToCreate[] days() {
        // Today's fast insulin is 4 + 6.5 = 10.5, shown as "10.50", and carbs 45 + 60 = 105;
        // yesterday holds only 50 with 3 units of fast insulin.
        return new DiabRecordToCreate[]{
                rec(0, 1, 0, r -> { r.setBasalRate(0.8f); r.setProductPumpId(96); }),
                rec(0, 8, 0, r -> { r.setGlycemia(120f); r.setGlucoseProductId(135); r.setFastInsulin(4f); r.setCarbs(45); }),
                rec(0, 10, 0, r -> { r.setGlycemia(140f); r.setGlucoseProductId(85); }),
                rec(0, 10, 15, r -> { r.setGlycemia(160f); r.setGlucoseProductId(85); }),
                rec(0, 10, 30, r -> { r.setGlycemia(180f); r.setGlucoseProductId(85); }),
                rec(0, 12, 30, r -> { r.setGlycemia(250f); r.setFastInsulin(6.5f); r.setCarbs(60); r.setActivityMinutes(45); r.setActivitySteps(3000); }),
                rec(0, 22, 0, r -> { r.setSlowInsulin(20f); r.setWeight(70f); r.setBmi(25.71f); }),
                rec(1, 9, 0, r -> { r.setGlycemia(50f); r.setFastInsulin(3f); }),
        };
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Entry entry(View root, int chart, int set, int i) {
        // Reads the i-th entry of data set number set of the chart with that view id.
        return ((Chart<?>) root.findViewById(chart)).getData().getDataSetByIndex(set).getEntryForIndex(i);
    }

    @Test
    public void daySummaryShowsTheDaysRecords() throws Exception {
        MainActivity main = start(days());
        DashboardGeneralFragment general = page(main, DashboardGeneralFragment.class);
        View v = general.requireView();
        // Waits for the summary to be filled in the background before any value is checked.
        await(() -> text(v, R.id.tvGlucoseValue).equals("160") && !text(v, R.id.tvGreaterThan250Title).isEmpty());
        assertEquals("10.50", text(v, R.id.tvInsulinValue));
        assertEquals("105", text(v, R.id.tvCarbsValue));
        assertEquals(main.getString(R.string.steps_1, "3000"), text(v, R.id.tvNumberOfStepsValue));
        assertEquals("45 " + main.getString(R.string.min), text(v, R.id.tvActivityTimeValue));
        assertEquals("150%", text(v, R.id.tvGoalAchievedAtValue));
        assertEquals(main.getString(R.string.f_kg, "70"), text(v, R.id.tvWeightValue));
        assertEquals(main.getString(R.string.high), text(v, R.id.tvBmiStatus));
        // Of today's five readings, 120, 140, 160 and 180 lie in 70 to 180, giving 80%, and 250
        // gives the remaining 20%.
        assertEquals("80%", text(v, R.id.tv70To180));
        assertEquals("20%", text(v, R.id.tv181To250));
        // BGM bubbles at 8:00 and 12:30, CGM line from 10:00 to 10:30, meal windows from the profile
        assertEquals(12.5f, entry(v, R.id.glucoseChart, 0, 1).getX(), 0.01f);
        assertEquals(250f, entry(v, R.id.glucoseChart, 0, 1).getY(), 0f);
        assertEquals(10.25f, entry(v, R.id.cgmChart, 1, 1).getX(), 0.01f);
        assertEquals(7f, entry(v, R.id.glucoseBGChart, 0, 0).getX(), 0.01f);
        assertEquals(9f, entry(v, R.id.glucoseBGChart, 0, 2).getX(), 0.01f);
        // Bar 12 holds the 12:30 fast dose as its second stacked value; bar 22 holds the 20-unit
        // slow dose as its first.
        assertArrayEquals(new float[]{0f, 6.5f}, ((BarEntry) entry(v, R.id.bolusCarbsChart, 0, 12)).getYVals(), 0f);
        assertArrayEquals(new float[]{20f, 0f}, ((BarEntry) entry(v, R.id.bolusCarbsChart, 0, 22)).getYVals(), 0f);
        assertEquals(0.8f, entry(v, R.id.basalChart, 1, 1).getY(), 0f);
        assertEquals(View.VISIBLE, v.findViewById(R.id.vWeight).getVisibility());
    }

    @Test
    public void dayChangesByPickerSwipeAndToolbarCalendar() throws Exception {
        MainActivity main = start(days());
        View v = page(main, DashboardGeneralFragment.class).requireView();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The date label opens the platform date picker; confirming yesterday loads that day's
        // summary.
        click(main, R.id.tvbaDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(v, R.id.tvGlucoseValue).equals("50"));
        assertEquals("3", text(v, R.id.tvInsulinValue));

        View scroll = v.findViewById(R.id.scrollView);
        // A leftward swipe moves to the next day, today; the second one leaves today shown, and
        // the rightward swipe goes back to yesterday.
        swipe(scroll, -400);
        assertEquals("10.50", text(v, R.id.tvInsulinValue));
        swipe(scroll, -400);
        assertEquals("10.50", text(v, R.id.tvInsulinValue));
        swipe(scroll, 400);
        assertEquals("3", text(v, R.id.tvInsulinValue));

        swipe(scroll, -400);
        // The toolbar calendar is the library picker found by its tag; selecting yesterday and
        // notifying the listener loads that day as the picker's own confirm would.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menuCalendar));
        shadowOf(Looper.getMainLooper()).idle();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog calendar =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        calendar.onDayOfMonthSelected(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        calendar.notifyOnDateListener();
        assertEquals("3", text(v, R.id.tvInsulinValue));
    }

    public static void swipe(View view, float dx) {
        // Down at x 300, a move halfway, then up at 300 + dx, 10 ms apart at a fixed height; a
        // negative dx swipes right to left.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
    }
}
