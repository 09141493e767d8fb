/*
 * Sends eleven float glucose values, one target and five low/high pairs, plus an int activity
 * duration target in an UPDATE_OBJECTIVES body. On success it parses the returned "objectives"
 * object, stores it as AppState's secondary config and then calls back.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.GlucoseTargetsParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.profile.UserObjectives;

import org.json.JSONObject;

public final class UpdateObjectivesRequest extends CompressedRequest {
    private UpdateObjectivesCallback callback;

    /**
     * The parameters are positional and most share the type float, so swapping a low and a high
     * bound still compiles and is sent as given; no check is made that low is below high.
     */
    public UpdateObjectivesRequest(float glucoCapillaireTarget, float avgGlucoseLow, float avgGlucoseHigh, float wakeupGlucoseLow, float wakeupGlucoseHigh, float prefoodGlucoseLow, float prefoodGlucoseHigh, float postfoodGlucoseLow, float postfoodGlucoseHigh, float presleepGlucoseLow, float presleepGlucoseHigh, int activityDurationTarget, UpdateObjectivesCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "UPDATE_OBJECTIVES";
            super.errorListener = errorListener;
            this.callback = callback;
            super.body = new JSONObject();
            // Each body key corresponds to one constructor parameter, in the same order as the
            // parameter list.
            super.body.put("gluco_capillaire_target", glucoCapillaireTarget);
            super.body.put("avg_glucose_low", avgGlucoseLow);
            super.body.put("avg_glucose_high", avgGlucoseHigh);
            super.body.put("wakeup_glucose_low", wakeupGlucoseLow);
            super.body.put("wakeup_glucose_high", wakeupGlucoseHigh);
            super.body.put("prefood_glucose_low", prefoodGlucoseLow);
            super.body.put("prefood_glucose_high", prefoodGlucoseHigh);
            super.body.put("postfood_glucose_low", postfoodGlucoseLow);
            super.body.put("postfood_glucose_high", postfoodGlucoseHigh);
            super.body.put("presleep_glucose_low", presleepGlucoseLow);
            super.body.put("presleep_glucose_high", presleepGlucoseHigh);
            // The activity target is the only int in the body; every other value is a float.
            super.body.put("activity_duration_target", activityDurationTarget);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // The stored objectives are the server's returned copy, not the values sent, so any
        // adjustment the server makes is what AppState keeps. Storing happens before the callback
        // so the callback can read the new state.
        UserObjectives objectives = GlucoseTargetsParser.INSTANCE.parse(json.getJSONObject("objectives"));
        AppState.getInstance().setSecondaryConfig(objectives);
        callback.onObjectivesUpdated();
    }

    public interface UpdateObjectivesCallback {
        void onObjectivesUpdated();
    }
}
