/*
 * Receives the hour and minute chosen in a time picker and writes them as a formatted clock into
 * the label that opened it.
 */
package com.fenbedex.fenbedex.pages.main.account;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.dialog.TimePickerDialog;

public final class TimePickedCallback  implements TimePickerDialog.TimeSetListener {

    final View view;

    TimePickedCallback(View view) {
        super();
        this.view = view;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // Minutes since midnight, for example 7:30 gives 7 * 60 + 30 = 450, the same scale the
        // picker was opened from.
        int timeInMin = hourOfDay * 60 + minute;
        Log.d("test : ", AppUtils.formatClock(timeInMin));
        ((TextView)this.view).setText(AppUtils.formatClock(timeInMin));
    }
}
