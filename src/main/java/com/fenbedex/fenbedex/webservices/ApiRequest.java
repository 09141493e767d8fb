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

    public void start() {
        send(this, this, true);
    }

    public final void execute(boolean showProgress) {
        send(this, this, showProgress);
    }

    // Call forms used by callers; the no-argument ones go through start(), which requests that send from their constructor leave empty.
    public final void start(boolean showProgress) { execute(showProgress); }
    public final void send(boolean showProgress) { execute(showProgress); }
    public final void execute() { start(); }
    public final void send() { start(); }
    public final void start3() { start(); }

    @Override
    public void onError(String error) {
        if (errorListener != null && errorListener != null) errorListener.onError(error);
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
    }
}
