/*
 * Sends a session token through WebservicesManager.connect without compression. The outcome is
 * reported only through the callback: onComplete on success, onFailure on error.
 */
package com.fenbedex.fenbedex.webservices;

import org.json.JSONObject;

/**
 * Crea la petición al servicio que envía un token, sin compresión
 */
public final class TokenRequest extends ApiRequest {
    private TokenCallback callback;

    /**
     * The errorListener stored here is not used by this class's onError, which goes to the
     * callback instead.
     */
    public TokenRequest(String sessionToken, TokenCallback callback, WebservicesManager.ErrorListener listener) {
        super();

        try {
            errorListener = listener;
            this.callback = callback;
            body = new JSONObject();
            // callback is set before this put, so a failure here reaches onFailure.
            body.put("token", sessionToken);
        } catch (Exception ignored) {
            onError(ignored.toString());
        }
    }

    @Override
    public void send(WebservicesManager.SuccessListener successListener,
                                  WebservicesManager.ErrorListener errorListener, boolean showProgress) {
        // No action name is sent, and showProgress is ignored.
        WebservicesManager.Companion.obtain().connect(body, successListener, errorListener, WebservicesManager.CompressionMode.NO_COMPRESSION);
    }

    public interface TokenCallback {
        void onComplete();
        void onFailure(String error);
    }

    @Override
    public void onSuccess(JSONObject json) {
        callback.onComplete();
    }

    @Override
    public void onError(String error) {
        callback.onFailure(error);
    }
}
