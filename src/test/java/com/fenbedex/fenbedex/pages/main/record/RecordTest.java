/*
 * Drives the record tab of MainActivity in three ways and checks what lands in AppState's
 * profiles: typing values by hand and saving, receiving a scan result that names a JSON content
 * URI, and picking a CSV file. form reopens the tab and returns the record fragment's view, and
 * type fills one field. cgm collects the glucose values whose product id is 85, in profile order,
 * so results can be compared with plain lists.
 */
package com.fenbedex.fenbedex.pages.main.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.dashboard.DashboardFlow;
import com.fenbedex.fenbedex.pages.synchronize.ChooseBrandActivity;
import com.fenbedex.fenbedex.views.EditTextWithSuffix;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RecordTest extends DashboardFlow {

    /**
     * Tapping menuRecord each time also brings the tab back after a save has switched to the
     * dashboard.
     */
    static View form(MainActivity main) {
        click(main, R.id.menuRecord);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentRecord).requireView();
    }

    static void type(View form, int field, String text) {
        enter(form.findViewById(field), text);
    }

    static List<Float> cgm() {
        List<Float> values = new ArrayList<>();
        // Records without a measurement or a product are skipped rather than failing on null.
        for (DiabRecord r : AppState.getInstance().getProfiles())
            if (r.getMeasurement() != null && r.getMeasurement().getProduct() != null && r.getMeasurement().getProduct().getId() == 85)
                values.add(r.getMeasurement().getValue());
        return values;
    }

    @Test
    public void recordByHandIsSavedAndTheFormResets() throws Exception {
        MainActivity main = start();
        View form = form(main);
        form.findViewById(R.id.btnSave).performClick();
        // Saving an empty form is refused with a dialog and stores nothing, which the size check
        // after the real save relies on.
        awaitDialog(R.string.please_fill_at_least_one_data_to_save).dismiss();

        type(form, R.id.editGlucose, "110");
        type(form, R.id.editCarbs, "30");
        type(form, R.id.editMealDescription, "pasta");
        type(form, R.id.editActivity, "20");
        type(form, R.id.editWeight, "60");
        type(form, R.id.editInsulinFast, "5");
        form.findViewById(R.id.btnSave).performClick();
        // The negative button on the rapid-pen prompt lets the save go ahead without choosing a
        // pen.
        awaitDialog(R.string.please_select_your_rapid_pen).findViewById(R.id.btnNegative).performClick();
        await(() -> AppState.getInstance().getProfiles().size() == 1);
        DiabRecord saved = AppState.getInstance().getProfiles().get(0);
        assertEquals(110f, saved.getMeasurement().getValue(), 0f);
        assertEquals(30, saved.getMeal().getCarbs());
        assertEquals("pasta", saved.getMealDescription());
        assertEquals(5f, saved.getInsulinFast().getValue(), 0f);
        assertEquals(60f, saved.getWeight(), 0f);
        assertEquals(22.0f, saved.getBmi(), 0f);
        // A successful save switches the tab bar to the dashboard and clears the form fields.
        assertEquals(R.id.menuDashboard, ((BottomNavigationView) main.findViewById(R.id.tabbar)).getSelectedItemId());
        assertNull(((EditTextWithSuffix) form.findViewById(R.id.editGlucose)).getFloatValue());
        // After the queued work runs, there is still exactly one record, so the save happened
        // once.
        settle();
        assertEquals(1, AppState.getInstance().getProfiles().size());

        type(form(main), R.id.editInsulinSlow, "12");
        form.findViewById(R.id.btnSave).performClick();
        // The positive button on the long-pen prompt starts ChooseBrandActivity for a result.
        awaitDialog(R.string.please_select_your_long_pen).findViewById(R.id.btnPositive).performClick();
        assertScreen(ChooseBrandActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent);
    }

    @Test
    public void freenextScanBecomesCgmRecords() throws Exception {
        MainActivity main = start();
        View form = form(main);
        assertEquals(View.VISIBLE, form.findViewById(R.id.freenextContainer).getVisibility());
        form.findViewById(R.id.btnScanWithFreenext).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("freenext://launch_scan", scan.getDataString());
        Uri result = Uri.parse("content://com.example.bridge/scan/1");
        // Two readings 15 minutes apart (900,000 ms), starting one hour ago, so both lie in the
        // past.
        long t = System.currentTimeMillis() - 3_600_000;
        String json = "[{\"date\":" + t + ",\"glucose\":140},{\"date\":" + (t + 900_000) + ",\"glucose\":155}]";
        // Robolectric's content resolver serves this JSON for the result URI that the app reads.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(result, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().setData(result));
        await(() -> cgm().size() == 2);
        // cgm lists the newer 155 before 140, following profile order.
        assertEquals(List.of(155f, 140f), cgm());

        // With activity checking on, starting an intent nothing handles throws, so the scan button
        // takes its other path and shows a dialog. Checking is switched off again before that
        // dialog is used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        form(main).findViewById(R.id.btnScanWithFreenext).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The dialog's positive button opens a market details link.
        assertEquals("market://details?id=com.example.bridge", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void csvImportKeepsReadingsFiveMinutesApart() throws Exception {
        MainActivity main = start();
        View form = form(main);
        form.findViewById(R.id.btnUpload).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, -1);
        // Yesterday's date keeps every row, including 12:30, in the past at any hour of the run;
        // the pattern pads the day but not the month.
        String day = new java.text.SimpleDateFormat("dd-M-yyyy").format(c.getTime());
        String csv = "Export\nDevice,Serial,Time,Type,Glucose\n"
                + "a,1," + day + " 10:00,0,100\n"
                + "a,1," + day + " 10:06,0,110\n"
                + "a,1," + day + " 10:10,0,120\n"
                + "a,1," + day + " 10:20,0,130\n"
                + "a,1," + day + " 10:20,0,135\n"
                + "a,1," + day + " 12:30,0,140\n";   // 24-hour times: 12:30 is noon, not half past midnight
        Uri file = Uri.parse("content://downloads/readings.csv");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(file, new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        await(() -> cgm().size() == 3);
        // Only 110, 130 and 140 come back, newest first: 120 sits four minutes after the 10:06
        // reading, and the second 10:20 row repeats a time.
        assertEquals(List.of(140f, 130f, 110f), cgm());
    }
}
