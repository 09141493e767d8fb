/*
 * Sends a push token to the server under "token". On success it calls back with no data and reads
 * nothing from the response.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class UpdatePushTokenRequest extends CompressedRequest {

    private UpdatePushTokenCallback callback;

    public UpdatePushTokenRequest(String token, UpdatePushTokenCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "UPDATE_PUSH_TOKEN";
            super.errorListener = errorListener;
            this.callback = callback;
            super.body = new JSONObject();
            super.body.put("token", token);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        // A null callback is allowed; a success is then ignored, which makes this the only request
        // here that tolerates a missing callback.
        if (callback == null) {
            return;
        }
        callback.onPushTokenUpdated();
    }

    public interface UpdatePushTokenCallback {
        void onPushTokenUpdated();
    }
}
