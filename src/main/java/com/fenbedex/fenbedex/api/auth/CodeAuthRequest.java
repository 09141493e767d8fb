/*
 * Sends an email address and a one-time code to /api/users/code-auth and hands the token from the
 * reply to a CodeAuthCallback. The constructor sets the path, listeners and JSON body, and
 * onSuccess reads the token field.
 */
package com.fenbedex.fenbedex.api.auth;

import com.fenbedex.fenbedex.webservices.UserRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class CodeAuthRequest extends UserRequest {

    private CodeAuthCallback callback;

    public interface CodeAuthCallback {
        void onCodeAuthenticated(String authToken);
    }

    public CodeAuthRequest(String email, String code, CodeAuthCallback callback, WebservicesManager.ErrorListener errorListener) {
        // Failures while building the body are not thrown; they are reported through onError with
        // the exception text.
        try {
            setPath("/api/users/code-auth");

            this.errorListener = errorListener;
            this.callback = callback;

            body = new JSONObject();
            body.put("email", email);
            body.put("code", code);
        }
        catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) throws Exception {
        // A null reply is ignored and the callback never runs; a reply without a token field makes
        // getString throw out of onSuccess.
        if (response != null) {
            callback.onCodeAuthenticated(response.getString("token"));
        }
    }
}
