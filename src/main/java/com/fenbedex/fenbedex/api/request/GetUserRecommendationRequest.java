/*
 * Fetches the user's dosing recommendation and passes its pump settings and injection range to the
 * callback as strings. Each field falls back to the text {} when its key is absent.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class GetUserRecommendationRequest extends CompressedRequest {
    private GetUserRecommendationCallback callback = null;

    public interface GetUserRecommendationCallback {
        void onRecommendation(String pumpSettings, String injectionRange);
    }

    public GetUserRecommendationRequest(final GetUserRecommendationCallback callback,
                                 final  WebservicesManager.ErrorListener errorListener) {
        try{
            action = "GET_USER_RECOMMENDATION";
            this.errorListener = errorListener;
            this.callback = callback;
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) throws Exception {
        // isNull is true both for a missing key and for an explicit JSON null. In either case, or
        // when response is null, the callback is never called.
        if (response != null && !response.isNull("recommendation")) {
            JSONObject data = response.getJSONObject("recommendation");
            // These defaults mean the callback always receives a string for each argument, even
            // when the server sends only one of the two keys.
            String pumpSettings = "{}";
            String injectionRange = "{}";
            if (data.has("pump_settings")) {
                pumpSettings = data.getString("pump_settings");
            }
            // A pen user's recommendation may hold an injection range without pump settings.
            if (data.has("injection_range")) {
                injectionRange = data.getString("injection_range");
            }
            callback.onRecommendation(pumpSettings, injectionRange);
        }
    }
}
