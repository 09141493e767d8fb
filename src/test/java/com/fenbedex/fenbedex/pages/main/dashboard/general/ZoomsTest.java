/*
 * Exercises screens reached from the dashboard's general page, with the days() records loaded. The
 * first test swipes the general page to another day and opens the glucose zoom and the basal/bolus
 * zoom. It reads chart entries in each zoom before and after swiping it. The second test opens the
 * BMI info screen and then the first pump tutorial.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import static com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralTest.days;
import static com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralTest.entry;
import static com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralTest.swipe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.account.compatible.PumpTutorialDialog;
import com.fenbedex.fenbedex.pages.main.dashboard.DashboardFlow;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ZoomsTest extends DashboardFlow {

    @Test
    public void zoomsShowTheShownDayAndSwipe() throws Exception {
        MainActivity main = start(days());
        View general = page(main, DashboardGeneralFragment.class).requireView();
        // Swiping the page's scroll view changes the shown day, and both zoom screens must open on
        // that day.
        swipe(general.findViewById(R.id.scrollView), 400);

        click(main, R.id.ivZoomIn);
        Activity glucose = open(next(main));
        settle();
        View g = glucose.getWindow().getDecorView();
        assertEquals(50f, entry(g, R.id.bgmChart, 0, 0).getY(), 0f);
        swipe(g.findViewById(R.id.relative_layout), -400);
        assertEquals(120f, entry(g, R.id.bgmChart, 0, 0).getY(), 0f);

        click(main, R.id.ivZoomInib);
        // Built through an ActivityController instead of open(), so the test can pause and resume
        // it later.
        ActivityController<ZoomBasalBolus> zoom = Robolectric.buildActivity(ZoomBasalBolus.class, next(main)).setup();
        Activity insulin = zoom.get();
        settle();
        View i = insulin.getWindow().getDecorView();
        assertArrayEquals(new float[]{0f, 3f}, ((BarEntry) entry(i, R.id.bolusCarbsChart, 0, 9)).getYVals(), 0f);
        swipe(i.findViewById(R.id.relative_layout), -400);
        assertArrayEquals(new float[]{0f, 6.5f}, ((BarEntry) entry(i, R.id.bolusCarbsChart, 0, 12)).getYVals(), 0f);
        // Tomorrow is refused, and a reload after a pause still shows today.
        swipe(i.findViewById(R.id.relative_layout), -400);
        // Pausing and resuming takes the screen through its lifecycle again; the bar at index 12
        // must still hold the same values.
        zoom.pause().resume();
        settle();
        assertArrayEquals(new float[]{0f, 6.5f}, ((BarEntry) entry(i, R.id.bolusCarbsChart, 0, 12)).getYVals(), 0f);
    }

    @Test
    public void bmiInfoAndPumpTutorialOpen() throws Exception {
        MainActivity main = start(days());
        click(main, R.id.vWeight);
        assertEquals(BmiInfoActivity.class, open(next(main)).getClass());

        click(main, R.id.info2);
        FragmentActivity tutorial = open(next(main));
        RecyclerView grid = tutorial.findViewById(R.id.recyclerView);
        // Measuring and laying out the grid by hand creates its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Position 0 is the first tutorial; the dialog tag checked below is the same one the
        // devices tutorial test looks up.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item).performClick();
        settle();
        assertNotNull(tutorial.getSupportFragmentManager().findFragmentByTag("TutorialDialog"));
    }
}
