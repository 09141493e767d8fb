/*
 * 24-hour time picker dialog. It shows the title, subtitle and button texts, and starts the
 * TimePicker at initialHour and initialMinute. On positive click it reports the picker's hour and
 * minute to TimeSetListener, then dismisses. The negative click handler is left to BaseDialog.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenbedex.fenbedex.R;

public final class TimePickerDialog extends BaseDialog {
    public interface TimeSetListener {
        void onTimeSet(int selectedHour, int selectedMinute);
    }

    private final TimePicker timePicker;

    public TimePickerDialog(Context context, int initialHour, int initialMinute, String title, String subtitle,
                       String positiveText, final TimePickerDialog.TimeSetListener listener,
                       String negativeText, View.OnClickListener onClicNegative) {
        super(context, R.style.Dialog);
        layoutResId = R.layout.dialog_period_picker;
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

        timePicker = v.findViewById(R.id.timePicker);
        // setHour takes 0–23 whatever the display mode; with 24-hour view on, 14 shows as 14
        // rather than 2 PM. setHour and getHour need API level 23.
        timePicker.setIs24HourView(true);
        timePicker.setHour(initialHour);
        timePicker.setMinute(initialMinute);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is tolerated. Values are read at click time, so the user's last
                // edit is reported, for example 9 and 5 for 09:05.
                if (listener != null) {
                    listener.onTimeSet(timePicker.getHour(), timePicker.getMinute());
                }
                dismissFade();
            }
        });
    }
}
