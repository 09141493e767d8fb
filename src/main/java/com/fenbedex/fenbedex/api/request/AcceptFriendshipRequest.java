/*
 * Builds an ACCEPT_FRIENDSHIP_REQUEST call whose body carries only the requesting user's id. The
 * caller sends it with the inherited execute or start, and a successful reply, whose content is
 * ignored, ends in the callback's onComplete.
 */
package com.fenbedex.fenbedex.api.request;

import org.json.JSONObject;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

/**
 * Objeto para aceptar una solicitud de amistad
 *
 * Solicita el ID del usuario quien hace la solicitud
 */
public final class AcceptFriendshipRequest extends CompressedRequest {
    private AcceptFriendshipCallback callback;

    public AcceptFriendshipRequest(int userId, AcceptFriendshipCallback callback, WebservicesManager.ErrorListener listener) {
        super();

        try {
            action = "ACCEPT_FRIENDSHIP_REQUEST";
            errorListener = listener;
            this.callback = callback;
            body = new JSONObject();
            // errorListener is assigned before this put, so a failure here still reaches the
            // caller's listener through onError.
            body.put("user_id", userId);
        } catch (Exception ignored) {
            onError(ignored.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        callback.onComplete();
    }

    public interface AcceptFriendshipCallback {
        void onComplete();
    }
}
