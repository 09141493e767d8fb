/*
 * Posts an email address to /api/users/code-gen and calls GenerateCodeCallback once the request
 * succeeds.
 */
package com.fenbedex.fenbedex.api.auth;

import com.fenbedex.fenbedex.webservices.UserRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class GenerateCodeRequest extends UserRequest {

    private GenerateCodeCallback callback;

    public interface GenerateCodeCallback {
        void onCodeSent();
    }

    public GenerateCodeRequest(String email, GenerateCodeCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            setPath("/api/users/code-gen");

            this.errorListener = errorListener;
            this.callback = callback;

            body = new JSONObject();
            body.put("email", email);
        }
        catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        callback.onCodeSent();
    }
}
