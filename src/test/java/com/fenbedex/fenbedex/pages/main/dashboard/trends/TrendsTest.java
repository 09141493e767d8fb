/*
 * Loads records spread over several days, opens the trends tab and checks its averages, totals and
 * chart entries. It does this first for the default period and then for the 15-day period.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.trends;

import static com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralTest.entry;
import static com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.dashboard.DashboardFlow;

import org.junit.Test;

public class TrendsTest extends DashboardFlow {

    @Test
    public void periodsShowMeansOfTheirDays() throws Exception {
        // The record at 10 only counts once the period is widened to 15 days, as the carbs figures
        // below show.
        DiabRecordToCreate[] records = {
                rec(0, 8, 0, r -> { r.setFastInsulin(4f); r.setCarbs(45); }),
                rec(0, 10, 0, r -> { r.setGlycemia(140f); r.setGlucoseProductId(85); }),
                rec(0, 12, 30, r -> { r.setGlycemia(250f); r.setFastInsulin(6.5f); r.setCarbs(60); r.setActivitySteps(3000); }),
                rec(0, 22, 0, r -> { r.setSlowInsulin(20f); r.setWeight(70f); }),
                rec(1, 9, 0, r -> { r.setGlycemia(50f); r.setFastInsulin(3f); }),
                rec(10, 8, 0, r -> r.setCarbs(30)),
        };
        MainActivity main = start(records);
        click(main, R.id.tvbaTrends);
        settle();
        View v = page(main, TrendsFragment.class).requireView();
        // The figures fill in asynchronously, so the test waits for the glucose value; startsWith
        // leaves room for the unit after the number.
        await(() -> text(v, R.id.tvAverageBloodGlucoseValue).startsWith("140 "));
        assertEquals("4.1", text(v, R.id.tvNumberofFastDoseValue));
        assertEquals("20", text(v, R.id.tvNumberofSlowDoseValue));
        // The total dose is the fast figure plus the slow one: 4.1 + 20 = 24.1.
        assertEquals("24.1", text(v, R.id.tvNumberofDoseValue));
        assertEquals("105", text(v, R.id.tvCarbsValue));
        assertEquals(main.getString(R.string.steps_1, "3000"), text(v, R.id.tvNumberOfStepsValue));
        assertEquals(50f, entry(v, R.id.glucoseChart, 1, 0).getY(), 0f);
        assertEquals(250f, entry(v, R.id.glucoseChart, 1, 1).getY(), 0f);
        assertEquals(7f, entry(v, R.id.glucoseBGChart, 0, 0).getX(), 0.01f);

        click(main, R.id.btn15Days);
        settle();
        // The carbs mean covers only the days that have carbs. In the default period that is the
        // first day alone, 45 + 60 = 105. At 15 days the record at 10 joins, giving (105 + 30) / 2
        // = 67.5.
        assertEquals("67.5", text(v, R.id.tvCarbsValue));
        assertEquals("4.1", text(v, R.id.tvNumberofFastDoseValue));
    }
}
