/*
 * Fetches the brands available for one therapy type and passes the parsed brands array to the
 * listener. The constructor records the action, listeners and a product_type body without calling
 * execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.ProductCategoryParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.manager.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GetProductsRequest extends CompressedRequest {
    private GetProductsCallback listener;

    public interface GetProductsCallback {
        void onSuccess(ArrayList<Brand> brands);
    }

    public GetProductsRequest(AppState.TherapyType productType, GetProductsCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "GET_PRODUCTS";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            // The type is sent as its toString text. A null productType throws here, and because
            // errorListener is already set, the failure is reported through onError instead of
            // escaping the constructor.
            body.put("product_type", productType.toString());
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        listener.onSuccess(ProductCategoryParser.INSTANCE.parseList(json.getJSONArray("brands")));
    }
}
