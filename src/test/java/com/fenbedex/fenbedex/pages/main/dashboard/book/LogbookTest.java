/*
 * Checks the logbook page: days grouped with their meter readings, the calendar limited to days
 * that have data, reloads after record changes, and editing or deleting records from the list and
 * from the edit screen. book opens the page and waits for the expected day count, day expands one
 * group, and glucose reads the sorted visible readings from it.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.book;

import static com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralTest.days;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.observers.UserRecordsObserver;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.dashboard.DashboardFlow;
import com.fenbedex.fenbedex.pages.main.dashboard.DashboardFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class LogbookTest extends DashboardFlow {

    /**
     * Blocks until the adapter shows exactly the given number of days, so a test asking for the
     * wrong count waits for await to give up.
     */
    static RecyclerView book(MainActivity main, int days) {
        click(main, R.id.tvbaBook);
        settle();
        RecyclerView list = page(main, LogbookFragment.class).requireView().findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == days);
        return list;
    }

    /** The day group at pos, expanded and laid out. */
    static View day(RecyclerView list, int pos) {
        // Lays out again after the header click so the returned view reflects the expanded group.
        View header = laidOut(list, pos).findViewById(R.id.vHeader);
        header.performClick();
        return laidOut(list, pos);
    }

    static View laidOut(RecyclerView list, int pos) {
        // An exact 1080 by 20000 size is tall enough to lay out every item, which matters because
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Depth-first search that includes root itself and appends every match to found, which it
     * returns.
     */
    static List<View> all(View root, int id, List<View> found) {
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), id, found);
        return found;
    }

    static List<String> glucose(View day) {
        List<String> texts = new ArrayList<>();
        for (View v : all(day, R.id.labelGlucoseValue, new ArrayList<>()))
            if (((View) v.getParent()).getVisibility() == View.VISIBLE) texts.add(((TextView) v).getText().toString());
        // Sorting is by string, which is why "210.0" comes before "50.0" and "95.0" in the
        // expectations.
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void logbookListsDaysWithTheirRecordsButNoCgm() throws Exception {
        // Yesterday also at night: before breakfast (07:00) and after bedtime (23:00).
        MainActivity main = start(Stream.concat(Arrays.stream(days()), Stream.of(
                rec(1, 6, 30, r -> r.setGlycemia(95f)), rec(1, 23, 30, r -> r.setGlycemia(210f)))).toArray(DiabRecordToCreate[]::new));
        RecyclerView list = book(main, 2);
        // Today keeps 120 and 250 only; the three readings tagged with product 85 are left out.
        // Yesterday has 50 from days() plus the two added night readings.
        assertEquals(List.of("120.0", "250.0"), glucose(day(list, 0)));
        assertEquals(List.of("210.0", "50.0", "95.0"), glucose(day(list, 1)));

        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentDashboard);
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menuCalendar));
        settle();
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Only the two days with records can be picked.
        assertEquals(2, picker.getSelectableDays().length);
        // Five days back has no records, so picking it shows the no-data toast.
        Calendar empty = Calendar.getInstance();
        empty.add(Calendar.DATE, -5);
        dashboard.onDateSet(picker, empty.get(Calendar.YEAR), empty.get(Calendar.MONTH), empty.get(Calendar.DATE));
        assertEquals(main.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    /** Two record changes close together, then one just before the logbook is left. */
    @Test
    public void closeReloadsListEachDayOnceAndNoneRunsOnceLeft() throws Exception {
        MainActivity main = start(days());
        RecyclerView list = book(main, 2);
        LogbookFragment book = page(main, LogbookFragment.class);
        // Two updates back to back should lead to a single reload.
        book.update(UserRecordsObserver.obtainInstance(), null);
        book.update(UserRecordsObserver.obtainInstance(), null);
        settle();
        boolean[] loaded = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this marker has
        // run, every task queued on it earlier has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded[0] = true);
        await(() -> loaded[0]);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Still one calendar per day, with no day added twice by the two updates.
        assertEquals(2, book.getDayCalendars().size());

        book.update(UserRecordsObserver.obtainInstance(), null);
        // The fragment is removed straight after an update; no assertion follows, so the test
        // fails only if the work run by settle afterwards throws.
        book.getParentFragmentManager().beginTransaction().remove(book).commitNow();
        settle();
    }

    @Test
    public void editedRecordIsUpdatedAndDeletedOnesGo() throws Exception {
        MainActivity main = start(rec(0, 8, 0, r -> { r.setGlycemia(120f); r.setFastInsulin(4f); }), rec(1, 9, 0, r -> r.setGlycemia(50f)));
        RecyclerView list = book(main, 2);
        all(day(list, 0), R.id.icEdit, new ArrayList<>()).get(0).performClick();
        Activity edit = open(next(main));
        // Kept to detect the reload, since the list gets a new adapter object rather than changed
        // items.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Clearing both values leaves nothing to save, which must raise the
        // fill-at-least-one-value dialog instead of finishing.
        enter(edit.findViewById(R.id.editGlucose), "");
        enter(edit.findViewById(R.id.editInsulinFast), "");
        click(edit, R.id.btnSave);
        awaitDialog(R.string.please_fill_at_least_one_data_to_save).dismiss();
        enter(edit.findViewById(R.id.editGlucose), "135");
        enter(edit.findViewById(R.id.editInsulinFast), "4");
        click(edit, R.id.btnSave);
        await(edit::isFinishing);
        DiabRecord today = AppState.getInstance().getProfiles().get(0);
        assertEquals(135f, today.getMeasurement().getValue(), 0f);
        assertEquals(4f, today.getInsulinFast().getValue(), 0f);
        settle();
        // Waits for the list to be rebuilt with the saved value.
        await(() -> list.getAdapter() != before);
        assertEquals(List.of("135.0"), glucose(day(list, 0)));
        RecyclerView.Adapter<?> edited = list.getAdapter();

        // Deletes yesterday's only record through the list's delete icon and the confirm dialog,
        // after which the list drops to one day.
        all(day(list, 1), R.id.icDelete, new ArrayList<>()).get(0).performClick();
        awaitDialog(R.string.are_you_sure_that_you_want_to_delete_this_record_and_all_the_data_associated_to_it).findViewById(R.id.btnPositive).performClick();
        await(() -> AppState.getInstance().getProfiles().size() == 1);
        settle();
        await(() -> list.getAdapter() != edited && list.getAdapter().getItemCount() == 1);

        // Opens the edit screen directly with the remaining record as its extra, to delete it from
        // that screen's own button.
        Activity again = open(new Intent(main, EditRecordActivity.class).putExtra("record", AppState.getInstance().getProfiles().get(0)));
        click(again, R.id.btnDelete);
        awaitDialog(R.string.are_you_sure_that_you_want_to_delete_this_record_and_all_the_data_associated_to_it).findViewById(R.id.btnPositive).performClick();
        await(again::isFinishing);
        assertEquals(0, AppState.getInstance().getProfiles().size());
    }
}
