/*
 * Asks the server to add the user to a club, sending only club_id. The callback runs on success
 * and the response is not read.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class JoinClubRequest extends CompressedRequest {
    private JoinClubCallback callback = null;

    public interface JoinClubCallback {
        void onClubJoined();
    }

    /**
     * JSON errors while building the body are reported through onError from the constructor.
     */
    public JoinClubRequest(int clubId, final JoinClubCallback callback,
                        final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "JOIN_CLUB";
            this.errorListener = errorListener;
            this.callback = callback;
            body = new JSONObject();
            body.put("club_id", clubId);
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        callback.onClubJoined();
    }
}
