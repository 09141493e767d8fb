/*
 * Year picker dialog offering the current year and the hundred years before it. It starts at
 * initialYear or a default. On positive click it passes the chosen year as a string to
 * YearSelectListener, then dismisses.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;

import java.util.Calendar;
import java.util.Date;

public final class YearPickerDialog extends BaseDialog {
    public interface YearSelectListener {
        void onYearSelected(String selectedYear);
    }

    private final NumberPicker yearPicker;

    public YearPickerDialog(Context context, int initialYear, String title, String subtitle,
                       String positiveText, final YearSelectListener listener,
                       String negativeText, View.OnClickListener onClicNegative) {
        super(context, R.style.Dialog);
        layoutResId = R.layout.dialog_year_picker;
        negativeListener = onClicNegative;
        initViews(context);
        final View v = rootView;
        final TextView labelTitle = v.findViewById(R.id.title);
        final TextView labelSubtitle = v.findViewById(R.id.subtitle);
        labelTitle.setText(title);
        labelSubtitle.setText(subtitle);

        final TextView btnPositive = v.findViewById(R.id.btnPositive);
        btnPositive.setText(positiveText);

        final TextView btnNegative = v.findViewById(R.id.btnNegative);
        btnNegative.setText(negativeText);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        yearPicker = v.findViewById(R.id.yearPicker);
        int maxYear = c.get(Calendar.YEAR);
        // The range is inclusive at both ends: a current year of Y gives Y-100 through Y, which is
        // 101 values.
        int minYear  = maxYear - 100;
        // -1 means no initial year was given, and the picker then starts ten years back from the
        // current year.
        if (initialYear == -1) {
            initialYear = maxYear - 10;
        }
        yearPicker.setMaxValue(maxYear);
        yearPicker.setMinValue(minYear);
        // The maximum and minimum are set first, so this value is applied against the final range.
        yearPicker.setValue(initialYear);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Concatenating with "" turns the int into text, so the listener gets, for
                    // example, "1990".
                    listener.onYearSelected(yearPicker.getValue() + "");
                }
                dismissFade();
            }
        });
    }
}
