/*
 * Sends the daily breakfast, lunch, dinner and bedtime windows, each int turned into a clock
 * string by AppUtils.formatClock. On success it stores the returned profile in AppState's primary
 * config, notifies profile observers and then calls back.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.UserParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.observers.UserObserver;

import org.json.JSONObject;

public final class UpdateProfileRequest extends CompressedRequest {

    private UpdateProfileCallback callback;

    /**
     * The eight ints form four start/end pairs in the order breakfast, lunch, dinner, bedtime; no
     * check is made that a start comes before its end.
     */
    public UpdateProfileRequest(int startBreakfast, int endBreakfast, int startLunch, int endLunch, int startDinner, int endDinner, int startBedtime, int endBedtime, UpdateProfileCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "UPDATE_PROFILE";
            super.errorListener = errorListener;
            this.callback = callback;

            super.body = new JSONObject();
            super.body.put("start_breakfast", AppUtils.formatClock(startBreakfast));
            super.body.put("end_breakfast", AppUtils.formatClock(endBreakfast));
            super.body.put("start_lunch", AppUtils.formatClock(startLunch));
            super.body.put("end_lunch", AppUtils.formatClock(endLunch));
            // The dinner keys are spelled start_diner and end_diner, unlike the parameter names.
            super.body.put("start_diner", AppUtils.formatClock(startDinner));
            super.body.put("end_diner", AppUtils.formatClock(endDinner));
            super.body.put("start_bedtime", AppUtils.formatClock(startBedtime));
            super.body.put("end_bedtime", AppUtils.formatClock(endBedtime));
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // PARSE USER
        AppState.getInstance().getPrimaryConfig().setProfile(UserParser.parse(json.getJSONObject("profile")));

        //notify
        UserObserver.Companion.getProfileObservable().notifyObservers();
        // Runs after the profile is stored and the profile observable is notified, so the callback
        // and the observers see the same state.
        callback.onProfileUpdated();
    }

    public interface UpdateProfileCallback {
        void onProfileUpdated();
    }
}
