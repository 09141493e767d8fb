package com.fenbedex.fenbedex.webservices;

import org.json.JSONObject;

/**
 * Base for WebservicesManager requests. send does nothing here, so a subclass must override it for
 * anything to go out.
 */
public class ApiRequest implements WebservicesManager.SuccessListener, WebservicesManager.ErrorListener {
    protected WebservicesManager.ErrorListener errorListener;
    protected JSONObject body;

    /**
     * Envía la petición; las subclases definen cómo.
     */
    public void send(WebservicesManager.SuccessListener successListener,
                                  WebservicesManager.ErrorListener errorListener, boolean showProgress) {
    }

    @Override
    public void onError(String error) {
        if (errorListener != null && errorListener != null) errorListener.onError(error);
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
    }
}
