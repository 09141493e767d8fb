/*
 * Sends a position as pos_long and pos_lat. On success it replaces the profile in AppState's
 * primary config with the one parsed from the response, then tells the callback.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.UserParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;

import org.json.JSONObject;

public final class UpdateLocationRequest extends CompressedRequest {
    private UpdateLocationCallback callback;

    /**
     * Longitude comes before latitude in the parameter list; both are doubles, so swapped
     * arguments compile and are sent under the wrong keys.
     */
    public UpdateLocationRequest(double longitude, double latitude, UpdateLocationCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "UPDATE_LOCATION";
            super.errorListener = errorListener;
            this.callback = callback;
            super.body = new JSONObject();
            super.body.put("pos_long", longitude);
            super.body.put("pos_lat", latitude);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onError(String msg) {
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
        super.onError(msg);
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // PARSE USER
        AppState.getInstance().getPrimaryConfig().setProfile(UserParser.parse(json.getJSONObject("profile")));

        //notify
        callback.onLocationUpdated();
    }

    public interface UpdateLocationCallback {
        void onLocationUpdated();
    }
}
