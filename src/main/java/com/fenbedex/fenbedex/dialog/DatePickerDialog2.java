/*
 * Shows a date picker dialog with caller-supplied title, subtitle and button texts. It starts at
 * the given date, or at today when the date is null. The positive button reports the picked date
 * to a DateSelectListener and then fades the dialog out. The negative button runs the given click
 * listener through BaseDialog and also fades out.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;

import java.util.Calendar;
import java.util.Date;

public final class DatePickerDialog2 extends BaseDialog {

    private final DatePicker datePicker;

    public interface DateSelectListener {

        void onDateSelected(Date date);

    }

    public DatePickerDialog2(Context context, Date date, String title, String subtitle, String positiveButtonText,
                             DateSelectListener listener, String negativeText, View.OnClickListener click) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_date_picker;
        // Only the negative listener is set before initViews. The positive button gets its own
        // listener further down, which replaces the one BaseDialog bound.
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
        datePicker = (DatePicker) v;
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    Calendar c = Calendar.getInstance();
                    // Only year, month and day are set, so the reported Date keeps the current
                    // time of day from getInstance.
                    c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    listener.onDateSelected(c.getTime());
                }
                dismissFade();
            }
        });
    }
}
