/*
 * Sends a decline for a pending friendship request from the given user, with only user_id in the
 * body. The callback runs on success and the response is not read.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class DeclineFriendshipRequest extends CompressedRequest {
    private DeclineFriendshipCallback callback = null;

    public interface DeclineFriendshipCallback {
        void onRequestDeclined();
    }

    /**
     * JSON errors while building the body are reported through onError from inside the
     * constructor.
     */
    public DeclineFriendshipRequest(int userId, final DeclineFriendshipCallback callback,
                                    final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "DECLINE_FRIENDSHIP_REQUEST";
            this.errorListener = errorListener;
            this.callback = callback;
            body = new JSONObject();
            body.put("user_id", userId);
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        callback.onRequestDeclined();
    }
}
