/*
 * Shows a dialog with a date picker and a 24-hour time picker, both starting at the given date, or
 * at the current moment when the date is null. The positive button builds a Date from the pickers,
 * passes it to a DateTimeSelectListener and fades the dialog out. The negative button runs the
 * supplied click listener through BaseDialog.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenbedex.fenbedex.R;

import java.util.Calendar;
import java.util.Date;

public final class DateTimePickerDialog extends BaseDialog {

    private final DatePicker datePicker;

    private final TimePicker timePicker;

    public interface DateTimeSelectListener {

        void onDateTimeSelected(Date date);

    }

    public DateTimePickerDialog(Context context, Date date, String title, String subtitle,
                                String positiveButtonText, DateTimeSelectListener listener,
                                String negativeText, View.OnClickListener click) {

        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_datetime_picker;
        // Set before initViews because BaseDialog binds the negative button during that call; the
        // positive button's listener is installed below instead.
        this.negativeListener = click;

        initViews(context);

        TextView labelTitle = rootView.findViewById(R.id.title);
        labelTitle.setText(title);

        TextView labelSubtitle = rootView.findViewById(R.id.subtitle);
        labelSubtitle.setText(subtitle);

        TextView btnPositive = rootView.findViewById(R.id.btnPositive);
        btnPositive.setText(positiveButtonText);

        TextView btnNegative = rootView.findViewById(R.id.btnNegative);
        btnNegative.setText(negativeText);

        final Calendar c = Calendar.getInstance();
        c.setTime(date != null ? date : new Date() );

        View v = rootView.findViewById(R.id.datePicker);
        datePicker = (DatePicker)v;
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        v = rootView.findViewById(R.id.timePicker);
        timePicker = (TimePicker)v;
        timePicker.setIs24HourView(true);
        // The hour comes from HOUR_OF_DAY, 0 to 23, to match the 24-hour view set above.
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    Calendar c = Calendar.getInstance();
                    // Month is zero-based in both DatePicker and Calendar, so it passes through
                    // unchanged. Seconds and milliseconds are not set and keep the current time's
                    // values.
                    c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
                    listener.onDateTimeSelected(c.getTime());
                }
                dismissFade();
            }
        });
    }
}
