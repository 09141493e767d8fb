/*
 * Lets the user pick a preset range of days and starts a CSV export covering that many days. A
 * preset chosen in the range dialog goes through onRangeSelected into applyRange, which sets
 * selectedDays and fills the from and to labels. The export button hands selectedDays to
 * ExportCsvTask on the thread pool. selectedDays starts at 0 in onCreate, so an export made before
 * any choice runs with 0 days. The from and to date pickers only rewrite their labels and never
 * change selectedDays.
 */
package com.fenbedex.fenbedex.pages.main.account.personal_report;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.dialog.DatePickerDialog2;
import com.fenbedex.fenbedex.dialog.ObjectPickerDialog;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersonalReportActivity extends BaseActivity {

    private TextView rangeDaysText;
    private TextView fromDayText;
    private TextView toDayText;
    /**
     * The day count passed to ExportCsvTask; only onCreate and applyRange assign it.
     */
    private int selectedDays;

    /**
     * Opens at today's date, and the picked date is written to fromDayText as day/month/year.
     */
    private void showFromDatePicker(final View anchor) {
        Date currentDate = new Date();
        String title = this.getString(R.string.select_day);
        String content = "Please select your desired starting day";
        String positiveText = this.getString(R.string.ok);
        String negativeText = this.getString(R.string.cancel);

        DatePickerDialog2 dialog = new DatePickerDialog2(this, currentDate, title, content, positiveText, new DatePickerDialog2.DateSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDateSelected(Date date) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String dateString = dateFormat.format(date);

                fromDayText.setText(dateString);
            }
        }, negativeText, new View.OnClickListener() {
            // Cancelling does nothing, so the label keeps its previous text.
            @Override
            public void onClick(View v) {}
        });

        dialog.showBounce();
    }

    /**
     * Uses the same dd/MM/yyyy pattern as the from label, so both labels read alike.
     */
    private void setToDateText(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateString = dateFormat.format(date);
        toDayText.setText(dateString);
    }

    /**
     * Also opens at today's date; a picked date goes through setToDateText.
     */
    private void showToDatePicker(final View anchor) {
        Date currentDate = new Date();
        String title = "Select your end day";
        String content = "Please select your desired starting day";
        String positiveText = this.getString(R.string.ok);
        String negativeText = this.getString(R.string.cancel);

        DatePickerDialog2 dialog = new DatePickerDialog2(this, currentDate, title, content, positiveText, new DatePickerDialog2.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                setToDateText(date);
            }
        }, negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        dialog.showBounce();
    }

    /**
     * The custom item attaches date pickers to the from and to buttons, and those listeners stay
     * attached afterwards. Any other item goes to applyRange. In both cases the range label shows
     * the chosen text.
     */
    private void onRangeSelected(Object object) {
        String item = (String)object;

        // TextUtils.equals also treats two nulls as equal, so a null item cannot throw here.
        if (TextUtils.equals(item, getResources().getString(R.string.custom))) {
            this.findViewById(R.id.fromBtn).setOnClickListener(view -> showFromDatePicker(view));
            this.findViewById(R.id.toBtn).setOnClickListener(view -> showToDatePicker(view));
        } else {
            this.applyRange(item);
        }
        this.rangeDaysText.setText(item);
    }

    /**
     * The four presets are offered in the order 7, 15, 30, 90 days, and must match the strings
     * tested in applyRange.
     */
    private void showRangeChoices(final View anchor) {
        ArrayList<String> listItems = new ArrayList<>();

        listItems.add(this.getResources().getString(R.string.seven_days));
        listItems.add(this.getResources().getString(R.string.fifteen_days));
        listItems.add(this.getResources().getString(R.string.thirty_days));
        listItems.add(this.getResources().getString(R.string.ninety_days));

        String title = this.getString(R.string.select_date_range);
        String positiveText = this.getString(R.string.ok);
        String negativeText = this.getString(R.string.cancel);

        // The picked object is cast to String in onRangeSelected, which holds because every list
        // item is a String.
        ObjectPickerDialog dialog = new ObjectPickerDialog(this, listItems, 0, title, null, positiveText, obj -> this.onRangeSelected(obj), negativeText, v -> {});
        // With the negative button hidden, the dialog is closed by confirming a choice.
        dialog.hideNegativeButton();

        dialog.showBounce();
    }

    private void exportData(final View anchor) {

        // selectedDays is read at click time; changing the range later does not affect a running
        // export.
        ExportCsvTask exportActivity = new ExportCsvTask(this, this.selectedDays);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        exportActivity.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onBackClicked(final View anchor) {
        this.onBackPressed();
    }

    /**
     * Sets the to label to today and the from label to today minus selectedDays days. For example,
     * "30 days" sets selectedDays to 30 and the from label to the date thirty days back.
     */
    public void applyRange(String item) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();

        Date date = new Date();
        calendar.setTime(date);
        toDayText.setText((sdf.format(calendar.getTime())));

        // Each test compares against one preset string. A string matching none of them keeps the
        // previous selectedDays, and the labels are then computed from that old count.
        if (item.equals(this.getResources().getString(R.string.seven_days))) {
            this.selectedDays = 7;
        }
        if (item.equals(this.getResources().getString(R.string.fifteen_days))) {
            this.selectedDays = 15;
        }
        if (item.equals(this.getResources().getString(R.string.thirty_days))) {
            this.selectedDays = 30;
        }
        if (item.equals(this.getResources().getString(R.string.ninety_days))) {
            this.selectedDays = 90;
        }
        // Subtracting through DAY_OF_MONTH rolls back across months and years, so 15 days before
        // the 5th of a month lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -this.selectedDays);
        fromDayText.setText((sdf.format(calendar.getTime())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        this.setContentView(R.layout.activity_export_data);

        TextView btnFormat = (TextView)this.findViewById(R.id.btnFormat);
        this.rangeDaysText = (TextView)this.findViewById(R.id.rangeDays);
        this.fromDayText = (TextView)this.findViewById(R.id.fromDay);
        this.toDayText = (TextView)this.findViewById(R.id.toDay);
        this.selectedDays = 0;

        // Preset selection starts here; no range is applied until the user picks one.
        this.findViewById(R.id.quickSelect).setOnClickListener(v -> this.showRangeChoices(v));
        this.findViewById(R.id.btnExport).setOnClickListener(v -> this.exportData(v));

        this.findViewById(R.id.btnBack).setOnClickListener(v -> this.onBackClicked(v));
    }
}
