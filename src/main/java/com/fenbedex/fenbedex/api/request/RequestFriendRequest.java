/*
 * Sends a friend request to the user with the given id and calls the listener once the server
 * accepts the call, without reading the response. The constructor only fills in the action,
 * listeners and a user_id body, and does not call execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class RequestFriendRequest extends CompressedRequest {
    private RequestFriendCallback listener;

    public interface RequestFriendCallback {
        void onComplete();
    }

    public RequestFriendRequest(int userId, RequestFriendCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "REQUEST_FRIEND";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            body.put("user_id", userId);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        listener.onComplete();
    }
}
