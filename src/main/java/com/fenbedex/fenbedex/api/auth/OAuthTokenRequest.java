/*
 * Builds an OAuth authorization-code grant body on top of the webservices OAuthTokenRequest base
 * and passes the access_token from the reply to an OAuthTokenCallback. The class has the same
 * simple name as its base, so the base is referenced by its full name.
 */
package com.fenbedex.fenbedex.api.auth;

import com.fenbedex.fenbedex.webservices.JsonRequester;

import org.json.JSONObject;

public final class OAuthTokenRequest extends com.fenbedex.fenbedex.webservices.OAuthTokenRequest {

    private OAuthTokenCallback callback;

    public interface OAuthTokenCallback {
        void onTokenReceived(String token);
    }

    public OAuthTokenRequest(String clientId, String clientSecret, String authorizationCode, OAuthTokenCallback callback, JsonRequester.ErrorListener errorListener) {
        try {
            // The listener is registered before the body is built; errors while building go to
            // onError with the exception text.
            setListener(errorListener);

            this.callback = callback;

            body = new JSONObject();
            body.put("grant_type", "authorization_code");
            body.put("client_id", clientId);
            body.put("client_secret", clientSecret);
            // redirect_uri is always sent as an empty string.
            body.put("redirect_uri", "");
            body.put("code", authorizationCode);
        }
        catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) throws Exception {
        // A null reply yields a null token, and the callback is still called with it.
        String token = (jsonObject != null ? jsonObject.getString("access_token") : null);
        callback.onTokenReceived(token);
    }
}
