/*
 * Runs ApiRequests one at a time, sending each with the chain as both listeners. A reply goes to
 * the current request first, and only a success moves on to the next one.
 */
package com.fenbedex.fenbedex.webservices;

import java.util.ArrayList;

import org.json.JSONObject;

import com.fenbedex.fenbedex.manager.DialogManager;

/**
 * Ejecuta las peticiones una tras otra, pasando a la siguiente al recibir respuesta
 */
public final class RequestChain implements WebservicesManager.SuccessListener, WebservicesManager.ErrorListener {
    private final ArrayList<ApiRequest> requests;
    private int index;

    private boolean showProgress;

    private WebservicesManager.ErrorListener listener;

    public RequestChain() {
        super();

        requests = new ArrayList<>();
    }

    private void runCurrent() {
        // Once past the last request, or at once for an empty chain, the loader is dismissed if
        // start showed it.
        if (this.index < requests.size()) {
            requests.get(index).send(this, this, false);
        }
        else {
            if (this.showProgress) {
                DialogManager.Companion.getInstance().fadeOutAndDismiss();
            }
        }
    }

    public final void addRequest(ApiRequest ws) {

        requests.add(ws);

    }

    @Override
    public void onError(String error) {
        if (showProgress) {
            DialogManager.Companion.getInstance().fadeOutAndDismiss();
        }

        // An error stops the chain. With three requests, a failing second one is told first, then
        // the chain listener, and the third is never sent.
        requests.get(index).onError(error);
        if (listener != null) listener.onError(error);
    }

    public final void setErrorListener(WebservicesManager.ErrorListener listener) {
        this.listener = listener;
    }

    public final void start(boolean showProgress) {
        this.showProgress = showProgress;

        if (this.showProgress) {
            DialogManager.Companion.getInstance().showLoader();
        }

        // Resetting the index lets a chain be started again from its first request.
        this.index = 0;
        runCurrent();
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        requests.get(index).onSuccess(json);
        // If the current request's onSuccess throws, the index is not advanced and the chain stops
        // there.
        index += 1;
        runCurrent();
    }
}
