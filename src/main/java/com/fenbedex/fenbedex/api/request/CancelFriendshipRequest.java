/*
 * Asks the server to cancel a friendship request with the given user, sending only user_id. On
 * success it calls the callback without reading the response, and errors while building the body
 * go to onError.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class CancelFriendshipRequest extends CompressedRequest {
    private CancelFriendshipCallback callback = null;

    public interface CancelFriendshipCallback {
        void onFriendshipCancelled();
    }

    public CancelFriendshipRequest(int userId, final CancelFriendshipCallback callback, final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "CANCEL_FRIENDSHIP_REQUEST";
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
        callback.onFriendshipCancelled();
    }
}
