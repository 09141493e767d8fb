/*
 * Lets the user view and edit daily time windows for breakfast, lunch, dinner and bedtime, each
 * held as a pair of clock labels. setupContent binds the eight labels and gives each a shared
 * click listener. That listener opens a time picker whose result is written back into the tapped
 * label. Save parses all labels to numbers, checks them in order, and sends them in one profile
 * update request; success logs an event and leaves the screen. The labels are first filled by
 * update when the user hub notifies this observer with the current profile.
 */
package com.fenbedex.fenbedex.pages.main.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.dialog.TimePickerDialog;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.observers.UserObserver;
import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.profile.UserProfile;
import com.fenbedex.fenbedex.api.request.UpdateProfileRequest;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Observable;
import java.util.Observer;

public final class AccountPeriodsActivity  extends BaseActivity implements Observer {

    /**
     * Start and end labels of each period; their text is the only place the edited times are kept
     * until Save reads them back.
     */
    private TextView breakfastFrom;
    private TextView breakfastTo;
    private TextView lunchFrom;
    private TextView lunchTo;
    private TextView dinnerFrom;
    private TextView dinnerTo;
    private TextView bedtimeFrom;
    private TextView bedtimeTo;

    @Override
    protected void setupContent(final Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        // Logged each time the screen is set up, before the layout is inflated.
        AnalyticsManager.Companion.getInstance().logEvent("setPeriodsScreen:show");
        this.setContentView(R.layout.activity_account_periods);

        View findViewById = this.findViewById(R.id.btnBreakfastFrom);
        // Throws at once if the layout has no view with this id, rather than failing later at the
        // cast or the listener call.
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnBreakfastFrom)");
        breakfastFrom = (TextView)findViewById;
        // All eight labels share timeClickListener, which tells them apart only by the clicked
        // view it receives and writes the result back into that view.
        breakfastFrom.setOnClickListener(this.timeClickListener);

        findViewById = this.findViewById(R.id.btnBreakfastTo);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnBreakfastTo)");
        breakfastTo = (TextView)findViewById;
        breakfastTo.setOnClickListener(this.timeClickListener);

        findViewById = this.findViewById(R.id.btnLunchFrom);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnLunchFrom)");
        lunchFrom = (TextView)findViewById;
        lunchFrom.setOnClickListener(this.timeClickListener);

        findViewById = this.findViewById(R.id.btnLunchTo);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnLunchTo)");
        lunchTo = (TextView)findViewById;
        lunchTo.setOnClickListener(this.timeClickListener);

        findViewById = this.findViewById(R.id.btnDinnerFrom);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnDinnerFrom)");
        dinnerFrom = (TextView)findViewById;
        dinnerFrom.setOnClickListener(this.timeClickListener);

        findViewById = this.findViewById(R.id.btnDinnerTo);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnDinnerTo)");
        dinnerTo = (TextView)findViewById;
        dinnerTo.setOnClickListener(this.timeClickListener);

        findViewById = this.findViewById(R.id.btnBedtimeFrom);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnBedtimeFrom)");
        bedtimeFrom = (TextView)findViewById;
        bedtimeFrom.setOnClickListener(this.timeClickListener);

        findViewById = this.findViewById(R.id.btnBedtimeTo);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.btnBedtimeTo)");
        bedtimeTo = (TextView)findViewById;
        bedtimeTo.setOnClickListener(this.timeClickListener);

        ((TextView)this.findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Each label's text is parsed the same way the picker listener parses it, so Save
                // sends whatever the labels currently show, edited or not.
                int breakfastFromMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getBreakfastFrom(AccountPeriodsActivity.this).getText().toString());
                int breakfastToMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getBreakfastTo(AccountPeriodsActivity.this).getText().toString());
                int lunchFromMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getLunchFrom(AccountPeriodsActivity.this).getText().toString());
                int lunchToMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getLunchTo(AccountPeriodsActivity.this).getText().toString());
                int dinnerFromMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getDinnerFrom(AccountPeriodsActivity.this).getText().toString());
                int dinnerToMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getDinnerTo(AccountPeriodsActivity.this).getText().toString());
                int bedFromMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getBedtimeFrom(AccountPeriodsActivity.this).getText().toString());
                int bedToMin = AppUtils.parseTimeToSeconds(AccountPeriodsActivity.getBedtimeTo(AccountPeriodsActivity.this).getText().toString());
                // The checks run left to right and stop at the first failure, so at most one error
                // dialog shows. rejectInvalidPeriod(a, b, ...) fails when a < b, so each call
                // passes the value that must be later first. For example, breakfast 480 to 450
                // fails because 450 < 480, and lunch starting at 540 after breakfast ends at 570
                // fails too. Nothing is sent unless all five pass.
                if (!AccountPeriodsActivity.this.rejectInvalidPeriod(breakfastToMin, breakfastFromMin, AccountPeriodsActivity.this.getString(R.string.the_breakfast_can_not_start_after_it_ends)) && !AccountPeriodsActivity.this.rejectInvalidPeriod(lunchToMin, lunchFromMin, AccountPeriodsActivity.this.getString(R.string.the_lunch_can_not_start_after_it_ends)) && !AccountPeriodsActivity.this.rejectInvalidPeriod(dinnerToMin, dinnerFromMin, AccountPeriodsActivity.this.getString(R.string.the_dinner_can_not_start_after_it_ends)) && !AccountPeriodsActivity.this.rejectInvalidPeriod(lunchFromMin, breakfastToMin, AccountPeriodsActivity.this.getString(R.string.the_lunch_can_not_start_before_the_end_of_the_breakfast)) && !AccountPeriodsActivity.this.rejectInvalidPeriod(dinnerFromMin, lunchToMin, AccountPeriodsActivity.this.getString(R.string.the_dinner_can_not_start_before_the_end_of_the_lunch))) {
                    // Bedtime gets no order check, so a start later than its end (such as 1320 to
                    // 420) passes; only equal start and end are refused.
                    if (bedToMin == bedFromMin) {
                        String title = AccountPeriodsActivity.this.getString(R.string.oooooops);
                        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.oooooops)");
                        String message = AccountPeriodsActivity.this.getString(R.string.bedtime_period_should_last_more_than_1_minute);
                        Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.bedti…_last_more_than_1_minute)");
                        // Showing this dialog replaces sending, so the user stays on the screen
                        // with the edits intact.
                        DialogManager.Companion.getInstance().showMessage(title, message);
                    } else {
                        (new UpdateProfileRequest(breakfastFromMin, breakfastToMin, lunchFromMin, lunchToMin, dinnerFromMin, dinnerToMin, bedFromMin, bedToMin, new UpdateProfileRequest.UpdateProfileCallback() {
                            // Runs only when the request succeeds; a failure goes to ErrorHandler,
                            // which does not leave the screen, so the edits stay visible.
                            @Override
                            public void onProfileUpdated() {
                                AnalyticsManager.Companion.getInstance().logEvent("setPeriodsScreen:update:period");
                                AccountPeriodsActivity.this.onBackPressed();
                            }
                        }, new ErrorHandler())).send();
                    }

                }
            }
        });
        // Back leaves without sending, so unsaved label edits are dropped.
        this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AccountPeriodsActivity.this.onBackPressed();
            }
        });
        // Registers this activity with the user hub last, because update writes straight to the
        // label fields, which must already be bound when a notification arrives.
        UserObserver.Companion.getHub().subscribeAndNotify(this, AppState.getInstance().getPrimaryConfig());
    }

    /**
     * Shows {@code message} in an error dialog when {@code from} is lower than {@code to}.
     *
     * @return true when the error was shown, else false
     */
    public final boolean rejectInvalidPeriod(int from, int to, String message) {
        // Strictly less, so equal values pass; a meal window of zero length is accepted here.
        if (from < to) {
            String title = this.getString(R.string.oooooops);
            Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.oooooops)");
            DialogManager.Companion.getInstance().showMessage(title, message);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Only UserObserver notifications are handled; data is cast to User, so any other payload
        // from that hub throws ClassCastException.
        if (observable instanceof UserObserver) {
            UserProfile profile = ((User)data).getProfile();
            this.breakfastFrom.setText(AppUtils.formatClock(profile.getBreakfastTarget().getStart()));
            this.breakfastTo.setText(AppUtils.formatClock(profile.getBreakfastTarget().getEnd()));
            this.lunchFrom.setText(AppUtils.formatClock(profile.getLunchTarget().getStart()));
            this.lunchTo.setText(AppUtils.formatClock(profile.getLunchTarget().getEnd()));
            this.dinnerFrom.setText(AppUtils.formatClock(profile.getDinnerTarget().getStart()));
            this.dinnerTo.setText(AppUtils.formatClock(profile.getDinnerTarget().getEnd()));
            // The bedtime labels are filled from the profile's snack target start and end.
            this.bedtimeFrom.setText(AppUtils.formatClock(profile.getSnackTarget().getStart()));
            this.bedtimeTo.setText(AppUtils.formatClock(profile.getSnackTarget().getEnd()));
        }
    }

    /**
     * Field initializers run when the activity object is constructed, before setupContent, so this
     * listener is ready when the labels are bound despite being declared below them.
     */
    private final View.OnClickListener timeClickListener = (new View.OnClickListener() {
        public final void onClick(final View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // The value is split into hour time / 60 and minute time % 60 to open the picker; for
            // example, 450 opens it at 7:30.
            int time = AppUtils.parseTimeToSeconds(((TextView)view).getText().toString());
            String title = AccountPeriodsActivity.this.getString(R.string.select_time);
            Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.select_time)");
            String message = AccountPeriodsActivity.this.getString(R.string.pick_the_desired_time);
            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.pick_the_desired_time)");
            String okLabel = AccountPeriodsActivity.this.getString(R.string.ok);
            Intrinsics.checkExpressionValueIsNotNull(okLabel, "getString(R.string.ok)");
            String cancelLabel = AccountPeriodsActivity.this.getString(R.string.cancel);
            Intrinsics.checkExpressionValueIsNotNull(cancelLabel, "getString(R.string.cancel)");
            (new TimePickerDialog(AccountPeriodsActivity.this, time / 60, time % 60, title, message, okLabel, new TimePickedCallback(view), cancelLabel, NoOpClickListener.INSTANCE)).showBounce();
        }
    });

    /**
     * Throws UninitializedPropertyAccessException naming the button when the label is still null,
     * that is before setupContent has bound it. The save listener reads every label through these
     * getters.
     */
    public static final TextView getBreakfastFrom(AccountPeriodsActivity activity) {
        TextView view = activity.breakfastFrom;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBreakfastFrom");
        }

        return view;
    }

    /**
     * Same null guard as getBreakfastFrom, for the breakfast end label; the six getters below
     * follow the same pattern.
     */
    public static final TextView getBreakfastTo(AccountPeriodsActivity activity) {
        TextView view = activity.breakfastTo;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBreakfastTo");
        }

        return view;
    }

    public static final TextView getLunchFrom(AccountPeriodsActivity activity) {
        TextView view = activity.lunchFrom;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnLunchFrom");
        }

        return view;
    }

    public static final TextView getLunchTo(AccountPeriodsActivity activity) {
        TextView view = activity.lunchTo;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnLunchTo");
        }

        return view;
    }

    public static final TextView getDinnerFrom(AccountPeriodsActivity activity) {
        TextView view = activity.dinnerFrom;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDinnerFrom");
        }

        return view;
    }

    public static final TextView getDinnerTo(AccountPeriodsActivity activity) {
        TextView view = activity.dinnerTo;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDinnerTo");
        }

        return view;
    }

    public static final TextView getBedtimeFrom(AccountPeriodsActivity activity) {
        TextView view = activity.bedtimeFrom;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBedtimeFrom");
        }

        return view;
    }

    public static final TextView getBedtimeTo(AccountPeriodsActivity activity) {
        TextView view = activity.bedtimeTo;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBedtimeTo");
        }

        return view;
    }
}
