/*
 * Sends a GET_DIABETE_TYPES call with no body and passes the parsed "diabete_types" array to the
 * callback as a list of DiabetesType, without storing it anywhere.
 */
package com.fenbedex.fenbedex.api.request;

import java.util.ArrayList;

import com.fenbedex.fenbedex.parsing.BrandParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.common.DiabetesType;

import org.json.JSONObject;

public final class GetDiabeteTypesRequest extends CompressedRequest {

    private GetDiabeteTypesCallback callback;

    public GetDiabeteTypesRequest(GetDiabeteTypesCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "GET_DIABETE_TYPES";
            super.errorListener = errorListener;
            this.callback = callback;
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // The array goes through BrandParser's parseBrands and the result goes straight to the
        // callback; a missing key throws before the callback runs.
        callback.onSuccess(BrandParser.instance.parseBrands(json.getJSONArray("diabete_types")));
    }

    public interface GetDiabeteTypesCallback {
        void onSuccess(ArrayList<DiabetesType> types);
    }
}
