/*
 * Registers a product with its serial number and device type on the server, then replaces the
 * app's stored device list with the one the server returns. Both constructors share buildRequest,
 * which fills the body synchronously and reports JSON errors through onError. onSuccess parses the
 * returned devices array, stores it in AppState, notifies the device observers and only then calls
 * back.
 */
package com.fenbedex.fenbedex.api.request;

import android.util.Log;

import com.fenbedex.fenbedex.parsing.DeviceParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.observers.UserDevicesObserver;

import org.json.JSONObject;

public final class AddProductRequest extends CompressedRequest {
    private AddProductCallback callback = null;

    public interface AddProductCallback {
        void onProductAdded();
    }

    public AddProductRequest(int productId,
                             final String deviceSerialNumber,
                             AppState.DeviceType deviceType,
                             final AddProductCallback callback,
                             final WebservicesManager.ErrorListener errorListener) {
        super();
        buildRequest(productId, deviceSerialNumber, deviceType, null, callback, errorListener);
    }

    public AddProductRequest(int productId,
                             final String deviceSerialNumber,
                             AppState.DeviceType deviceType,
                             String stickerColorHex,
                             final AddProductCallback callback,
                             final WebservicesManager.ErrorListener errorListener) {
        super();
        buildRequest(productId, deviceSerialNumber, deviceType, stickerColorHex, callback,
                errorListener);
    }

    private void buildRequest(int productId,
                              final String deviceSerialNumber,
                              AppState.DeviceType deviceType,
                              String stickerColorHex,
                              final AddProductCallback callback,
                              final WebservicesManager.ErrorListener errorListener) {
        try {
            action = "ADD_PRODUCT";
            this.errorListener = errorListener;
            this.callback = callback;
            body = new JSONObject();
            body.put("product_id", productId);
            body.put("serial_number", deviceSerialNumber);
            // deviceType is dereferenced here, so a null type throws, and the exception is caught
            // below and reported through onError.
            body.put("device_type", deviceType.toString());
            // The first constructor passes null here. JSONObject.put with a null value removes the
            // key, so sticker_color is then omitted from the body.
            body.put("sticker_color", stickerColorHex);
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) throws Exception {
        // If the devices array is missing, getJSONArray throws and onSuccess exits before the
        // observers or the callback run.
        AppState.getInstance().setDevices(DeviceParser.instance.parseDevices(
                response.getJSONArray("devices")));
        // Observers are notified after AppState is updated, so they read the new list.
        UserDevicesObserver.Companion.getObservable().notifyObservers();
        Log.d("MyAppTag", response.toString());
        callback.onProductAdded();
    }
}
