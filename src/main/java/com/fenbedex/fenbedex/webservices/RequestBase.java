/*
 * Holds the JSON body and an optional error listener for JsonRequester requests. onError forwards
 * to that listener, and errors are dropped when none has been set through setListener.
 */
package com.fenbedex.fenbedex.webservices;

import org.json.JSONObject;

public abstract class RequestBase implements JsonRequester.SuccessListener, JsonRequester.ErrorListener {
    private JsonRequester.ErrorListener listener;

    protected JSONObject body;

    protected final void setListener(JsonRequester.ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String error) {
        if (listener != null) listener.onError(error);
    }
}
