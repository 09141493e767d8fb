/*
 * Tests the meal period editor: its rules for start and end times, and what it saves. pick taps a
 * period button, sets the hour and minute in the time dialog, then confirms. Each refused save
 * shows its own dialog before the next value is corrected. The final save closes the screen and
 * stores the periods in the profile as minutes after midnight.
 */
package com.fenbedex.fenbedex.pages.main.account;

import static org.junit.Assert.assertEquals;

import android.widget.TimePicker;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.MainFlow;
import com.fenbedex.fenbedex.profile.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountPeriodsActivityTest extends MainFlow {

    private static void pick(AccountPeriodsActivity periods, int button, int hour, int minute) {
        click(periods, button);
        TimePicker time = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        clickPositive();
    }

    @Test
    public void periodsInOrderAreSavedOthersRefused() throws Exception {
        AccountPeriodsActivity periods = fromAccount(main(newUser("fanny@example.com", "Fanny")), R.id.btnPeriods);
        // A new patient's breakfast starts at 07:00.
        assertEquals("07:00", text(periods, R.id.btnBreakfastFrom));
        // A breakfast start of 09:30 falls after the breakfast's end, so saving is refused.
        pick(periods, R.id.btnBreakfastFrom, 9, 30);
        click(periods, R.id.btnSave);
        awaitDialog(R.string.the_breakfast_can_not_start_after_it_ends);
        pick(periods, R.id.btnBreakfastFrom, 6, 30);
        // A lunch starting at 08:45 overlaps the breakfast and is refused.
        pick(periods, R.id.btnLunchFrom, 8, 45);
        click(periods, R.id.btnSave);
        awaitDialog(R.string.the_lunch_can_not_start_before_the_end_of_the_breakfast);
        pick(periods, R.id.btnLunchFrom, 11, 45);
        // A bedtime ending at 22:00 is refused as lasting less than the required minimum.
        pick(periods, R.id.btnBedtimeTo, 22, 0);
        click(periods, R.id.btnSave);
        awaitDialog(R.string.bedtime_period_should_last_more_than_1_minute);
        // A bedtime ending at 06:00 runs past midnight; it is saved as the snack target's end,
        // checked below.
        pick(periods, R.id.btnBedtimeTo, 6, 0);
        pick(periods, R.id.btnDinnerTo, 20, 45);
        click(periods, R.id.btnSave);

        // The screen finishes only after a save succeeds.
        await(periods::isFinishing);
        UserProfile saved = AppState.getInstance().getPrimaryConfig().getProfile();
        // Times are stored as minutes after midnight: 6 * 60 + 30 = 390 for 06:30.
        assertEquals(6 * 60 + 30, saved.getBreakfastTarget().getStart());
        assertEquals(11 * 60 + 45, saved.getLunchTarget().getStart());
        assertEquals(20 * 60 + 45, saved.getDinnerTarget().getEnd());
        assertEquals(6 * 60, saved.getSnackTarget().getEnd());
    }
}
