/*
 * Sends a Facebook token to /api/users/facebook-auth, stores the token from the reply in AppState
 * and then notifies a FacebookAuthCallback. Unlike the code login, the token is saved here rather
 * than handed to the caller.
 */
package com.fenbedex.fenbedex.api.auth;

import com.fenbedex.fenbedex.webservices.UserRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;

import org.json.JSONObject;

public final class FacebookAuthRequest extends UserRequest {

    private FacebookAuthCallback callback;

    public interface FacebookAuthCallback {
        void onFacebookLoggedIn();
    }

    public FacebookAuthRequest(String facebookToken, FacebookAuthCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            setPath("/api/users/facebook-auth");

            this.errorListener = errorListener;
            this.callback = callback;

            body = new JSONObject();
            body.put("token", facebookToken);
        }
        catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // A null reply stores a null token, and the callback still runs afterwards, so the
        // callback cannot assume a token was saved.
        AppState.getInstance().setToken(App.getInstance().getContext(), (json != null ? json.getString("token") : null));
        callback.onFacebookLoggedIn();
    }
}
