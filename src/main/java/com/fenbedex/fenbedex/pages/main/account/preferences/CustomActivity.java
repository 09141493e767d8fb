/*
 * Shows the user's display and input preferences as fourteen switches and saves them to the
 * server. onCreate reads each flag from the UserCustom in AppState's primary config and binds it
 * to its switch. The save button builds a new UserCustom from the current switch states and hands
 * it to an UpdatePreferenceRequest. When that request completes, the screen logs the stored
 * config, records an analytics event and closes. Errors go to SocketErrorHandler, which shows an
 * error dialog and leaves the screen open. All view lookups go through findViewCached, so a view
 * that exists is looked up once.
 */
package com.fenbedex.fenbedex.pages.main.account.preferences;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.UpdatePreferenceRequest;
import com.fenbedex.fenbedex.profile.UserCustom;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.HashMap;

public final class CustomActivity extends BaseActivity {

    /**
     * A raw map from boxed view id to View, created on first use by findViewCached.
     */
    private HashMap viewCache;

    /**
     * The static entry the save button's listener calls; it runs saveSettings on the given
     * activity.
     */
    public static final void saveSettingsFrom(CustomActivity activity) {
        activity.saveSettings();
    }

    /**
     * Sets the checked state before attaching the listener, so the initial value is not reported
     * to SwitchStateListener. The flag starts at the same value and then follows each toggle.
     */
    private final void bindSwitch(boolean checked, Switch sg) {
        Ref.BooleanRef flag = new Ref.BooleanRef();
        flag.element = checked;

        sg.setChecked(checked);
        sg.setOnCheckedChangeListener(new SwitchStateListener(flag));
    }

    private final void saveSettings() {
        // Only the fourteen setters below are filled from the switches; any other field keeps
        // whatever a new UserCustom holds.
        UserCustom config = new UserCustom();
        Switch glycemiaSwitchBtn = (Switch) findViewCached(R.id.glycemiaSwitchChart);
        // Throws if the layout lacks this view, so a missing switch stops the save before any
        // request is built.
        Intrinsics.checkNotNullExpressionValue(glycemiaSwitchBtn, "glycemiaSwitchChart");
        config.setHasGlycemiaChart(glycemiaSwitchBtn.isChecked());

        Switch insulinSwitchBtn = (Switch) findViewCached(R.id.insulinSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(insulinSwitchBtn, "insulinSwitchBtn");
        // The insulin switch maps to setHasInsulinCarbs, the flag onCreate reads through
        // getHasInsulinCarbs. Each setter here must stay paired with the getter used for the same
        // switch.
        config.setHasInsulinCarbs(insulinSwitchBtn.isChecked());

        Switch avgGlycemiaSwitchBtn = (Switch) findViewCached(R.id.avgGlycemiaSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(avgGlycemiaSwitchBtn, "avgGlycemiaSwitchBtn");
        config.setHasAverageGlycemia(avgGlycemiaSwitchBtn.isChecked());

        Switch stepSwitchBtn = (Switch) findViewCached(R.id.stepsSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(stepSwitchBtn, "stepsSwitchBtn");
        config.setHasSteps(stepSwitchBtn.isChecked());

        Switch weightSwitchBtn = (Switch) findViewCached(R.id.weightSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(weightSwitchBtn, "weightSwitchBtn");
        // The weight display switch and the add-weight switch below write two separate flags,
        // setHasWeight and setIsUsingWeight.
        config.setHasWeight(weightSwitchBtn.isChecked());

        Switch logBookSwitchBtn = (Switch) findViewCached(R.id.logBookSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(logBookSwitchBtn, "logBookSwitchBtn");
        config.setShowLogBook(logBookSwitchBtn.isChecked());

        Switch trendsSwitchBtn = (Switch) findViewCached(R.id.trendsSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(trendsSwitchBtn, "trendsSwitchBtn");
        config.setHasTrends(trendsSwitchBtn.isChecked());

        Switch addFastInsulinSwitchBtn = (Switch) findViewCached(R.id.addFastInsulinSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addFastInsulinSwitchBtn, "addFastInsulinSwitchBtn");
        config.setIsUsingFastInsulin(addFastInsulinSwitchBtn.isChecked());

        Switch addSlowInsulinSwitchBtn = (Switch) findViewCached(R.id.addSlowInsulinSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addSlowInsulinSwitchBtn, "addSlowInsulinSwitchBtn");
        config.setIsUsingSlowInsulin(addSlowInsulinSwitchBtn.isChecked());

        Switch addPicNotesSwitchBtn = (Switch) findViewCached(R.id.addPicNotesSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addPicNotesSwitchBtn, "addPicNotesSwitchBtn");
        // The picture-notes switch is stored as setIsUsingNotes, matching getIsUsingNotes in
        // onCreate.
        config.setIsUsingNotes(addPicNotesSwitchBtn.isChecked());

        Switch addCarbsSwitchBtn = (Switch) findViewCached(R.id.addCarbsSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addCarbsSwitchBtn, "addCarbsSwitchBtn");
        config.setIsUsingCarbs(addCarbsSwitchBtn.isChecked());

        Switch addWeightSwitchBtn = (Switch) findViewCached(R.id.addWeightSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addWeightSwitchBtn, "addWeightSwitchBtn");
        config.setIsUsingWeight(addWeightSwitchBtn.isChecked());

        Switch addActivitySwitchBtn = (Switch) findViewCached(R.id.addActivitySwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addActivitySwitchBtn, "addActivitySwitchBtn");
        config.setIsUsingActivity(addActivitySwitchBtn.isChecked());

        Switch socialSwitchBtn = (Switch) findViewCached(R.id.socialSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(socialSwitchBtn, "socialSwitchBtn");
        config.setHasSocial(socialSwitchBtn.isChecked());

        // The request receives the new config, a completion callback and a fresh
        // SocketErrorHandler for failures.
        UpdatePreferenceRequest updatePreferenceRequest = new UpdatePreferenceRequest(config, new UpdatePreferenceRequest.DoneCallback() {
            @Override
            public void onComplete() {

                AppState dm = AppState.getInstance();

                Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
                // Reads the config back from AppState to log it.
                UserCustom datas = dm.getPrimaryConfig().getUserCustom();
                // Logs the toString of the config as AppState holds it after completion.
                Log.d("Response WS", datas.toString());
                // The update event is logged only on completion, so failed saves are not counted.
                AnalyticsManager.Companion.getInstance().logEvent("customScreen:update");
                // The screen closes only here. After an error it stays open with the user's switch
                // states intact.
                onBackPressed();
            }
        }, new SocketErrorHandler());
    }

    /**
     * Returns the cached view for the id, or looks it up and stores the result. A stored null
     * reads as absent, so an id with no view is looked up again on every call.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View myView = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), myView);
            view = myView;
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Logged before the layout is set, once per creation of the activity.
        AnalyticsManager.Companion.getInstance().logEvent("customScreen:show");
        // Must come before the first findViewCached call, since lookups need the inflated layout.
        this.setContentView(R.layout.activity_custom);

        AppState dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        // checkNotNull throws if the primary config has no UserCustom, so the screen cannot open
        // without one.
        UserCustom datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        boolean existingValue = datas.getHasGlycemiaChart();
        Switch glycemiaSwitchBtn = (Switch) this.findViewCached(R.id.glycemiaSwitchChart);

        Intrinsics.checkNotNullExpressionValue(glycemiaSwitchBtn, "glycemiaSwitchChart");
        bindSwitch(existingValue, glycemiaSwitchBtn);

        // Each block below repeats the fetch, check, read and bind steps for one switch, fetching
        // AppState and its UserCustom again each time.
        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        // getHasInsulinCarbs drives insulinSwitchBtn, which saveSettings writes back through
        // setHasInsulinCarbs.
        existingValue = datas.getHasInsulinCarbs();
        Switch insulinSwitchBtn = (Switch) this.findViewCached(R.id.insulinSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(insulinSwitchBtn, "insulinSwitchBtn");
        bindSwitch(existingValue, insulinSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        existingValue = datas.getHasAverageGlycemia();
        Switch avgGlycemiaSwitchBtn = (Switch) this.findViewCached(R.id.avgGlycemiaSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(avgGlycemiaSwitchBtn, "avgGlycemiaSwitchBtn");
        bindSwitch(existingValue, avgGlycemiaSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        existingValue = datas.getHasSteps();
        Switch stepsSwitchBtn = (Switch) this.findViewCached(R.id.stepsSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(stepsSwitchBtn, "stepsSwitchBtn");
        bindSwitch(existingValue, stepsSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        existingValue = datas.getHasWeight();
        Switch weightSwitchBtn = (Switch) this.findViewCached(R.id.weightSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(weightSwitchBtn, "weightSwitchBtn");
        bindSwitch(existingValue, weightSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        // The log book switch reads getShowLogBook, the only flag here read through a show prefix.
        existingValue = datas.getShowLogBook();
        Switch logBookSwitchBtn = (Switch) this.findViewCached(R.id.logBookSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(logBookSwitchBtn, "logBookSwitchBtn");
        bindSwitch(existingValue, logBookSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        existingValue = datas.getHasTrends();
        Switch trendsSwitchBtn = (Switch) this.findViewCached(R.id.trendsSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(trendsSwitchBtn, "trendsSwitchBtn");
        bindSwitch(existingValue, trendsSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        // The fast and slow insulin switches read getIsUsingFastInsulin and getIsUsingSlowInsulin,
        // two independent flags.
        existingValue = datas.getIsUsingFastInsulin();
        Switch addFastInsulinSwitchBtn = (Switch) this.findViewCached(R.id.addFastInsulinSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addFastInsulinSwitchBtn, "addFastInsulinSwitchBtn");
        bindSwitch(existingValue, addFastInsulinSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        existingValue = datas.getIsUsingSlowInsulin();
        Switch addSlowInsulinSwitchBtn = (Switch) this.findViewCached(R.id.addSlowInsulinSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addSlowInsulinSwitchBtn, "addSlowInsulinSwitchBtn");
        bindSwitch(existingValue, addSlowInsulinSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        // addPicNotesSwitchBtn is bound to getIsUsingNotes.
        existingValue = datas.getIsUsingNotes();
        Switch addPicNotesSwitchBtn = (Switch) this.findViewCached(R.id.addPicNotesSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addPicNotesSwitchBtn, "addPicNotesSwitchBtn");
        bindSwitch(existingValue, addPicNotesSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        existingValue = datas.getIsUsingCarbs();
        Switch addCarbsSwitchBtn = (Switch) this.findViewCached(R.id.addCarbsSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addCarbsSwitchBtn, "addCarbsSwitchBtn");
        bindSwitch(existingValue, addCarbsSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        // This add-weight flag is separate from getHasWeight, which is bound to weightSwitchBtn
        // above.
        existingValue = datas.getIsUsingWeight();
        Switch addWeightSwitchBtn = (Switch) this.findViewCached(R.id.addWeightSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addWeightSwitchBtn, "addWeightSwitchBtn");
        bindSwitch(existingValue, addWeightSwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        existingValue = datas.getIsUsingActivity();
        Switch addActivitySwitchBtn = (Switch) this.findViewCached(R.id.addActivitySwitchBtn);
        Intrinsics.checkNotNullExpressionValue(addActivitySwitchBtn, "addActivitySwitchBtn");
        bindSwitch(existingValue, addActivitySwitchBtn);

        dm = AppState.getInstance();
        Intrinsics.checkNotNullExpressionValue(dm, "AppState.getInstance()");
        datas = dm.getPrimaryConfig().getUserCustom();
        Intrinsics.checkNotNull(datas);
        // The last of the fourteen switches; saveSettings reads the same fourteen views.
        existingValue = datas.getHasSocial();
        Switch socialSwitchBtn = (Switch) this.findViewCached(R.id.socialSwitchBtn);
        Intrinsics.checkNotNullExpressionValue(socialSwitchBtn, "socialSwitchBtn");
        bindSwitch(existingValue, socialSwitchBtn);

        ((TextView)this.findViewCached(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Goes through the static helper, which runs saveSettings on this activity.
                saveSettingsFrom(CustomActivity.this);
            }
        });

        ((ImageViewBtnAlpha)this.findViewCached(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Leaving this way sends nothing, so switch changes made since opening are
                // discarded.
                onBackPressed();
            }
        });
    }
}
