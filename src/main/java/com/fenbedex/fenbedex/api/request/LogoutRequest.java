/*
 * Logs the user out on the server and calls the listener on success without reading the response.
 * No body is set, so only the action and listeners are carried, and the constructor does not call
 * execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.background.BackgroundScheduler;

import org.json.JSONObject;

public final class LogoutRequest extends CompressedRequest {
    private LogoutCallback listener;

    public interface LogoutCallback{
        void onComplete();
    }

    public LogoutRequest(LogoutCallback listener, WebservicesManager.ErrorListener errorListener) {
        // Runs before anything else, so background scheduling is cancelled even if the logout
        // later fails or is never sent.
        BackgroundScheduler.cancel();
        try {
            action = "LOGOUT";
            this.errorListener = errorListener;
            this.listener = listener;
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        listener.onComplete();
    }
}
