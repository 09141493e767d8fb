/*
 * Sends a Google token to /api/users/google-auth, saves the token from the reply through AppState
 * and then notifies a GoogleAuthCallback. Storage happens before the callback, so the callback can
 * read the new token from AppState.
 */
package com.fenbedex.fenbedex.api.auth;

import com.fenbedex.fenbedex.webservices.UserRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;

import org.json.JSONObject;

public final class GoogleAuthRequest extends UserRequest {

    private GoogleAuthCallback callback;

    public interface GoogleAuthCallback {
        void onGoogleLoggedIn();
    }

    public GoogleAuthRequest(String googleToken, GoogleAuthCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            setPath("/api/users/google-auth");

            this.errorListener = errorListener;
            this.callback = callback;

            body = new JSONObject();
            body.put("token", googleToken);
        }
        catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // A null reply stores null as the token, and the callback still fires, so callers should
        // check AppState rather than assume success.
        AppState.getInstance().setToken(App.getInstance().getContext(), (json != null ? json.getString("token") : null));
        callback.onGoogleLoggedIn();
    }
}
