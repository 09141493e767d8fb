/*
 * Asks the server to delete the device with the given serial number and, on success, calls the
 * listener without reading the response. The constructor only records the action, listeners and
 * body, and does not call execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class DeleteDeviceRequest extends CompressedRequest {
    private DeleteDeviceCallback listener;

    public interface DeleteDeviceCallback{
        void onComplete();
    }

    public DeleteDeviceRequest(String serialNumber, DeleteDeviceCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "DELETE_DEVICE";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            // A null serialNumber leaves serial_number out of the body instead of failing.
            body.put("serial_number", serialNumber);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        listener.onComplete();
    }
}
