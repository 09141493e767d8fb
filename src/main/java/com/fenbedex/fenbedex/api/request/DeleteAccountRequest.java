/*
 * Asks the server to delete the current account and calls back on success without reading the
 * response.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class DeleteAccountRequest extends CompressedRequest {
    private DeleteAccountCallback callback = null;

    public interface DeleteAccountCallback {
        void onAccountDeleted();
    }

    public DeleteAccountRequest(final DeleteAccountCallback callback,
                                final WebservicesManager.ErrorListener errorListener) {
        // No body is set, so the action alone makes up the request.
        try{
            action = "DELETE_ACCOUNT";
            this.errorListener = errorListener;
            this.callback = callback;
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        callback.onAccountDeleted();
    }
}
