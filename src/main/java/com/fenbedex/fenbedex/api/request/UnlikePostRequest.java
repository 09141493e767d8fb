/*
 * Removes a like from one post and calls the listener once the request succeeds, ignoring the
 * response content. The constructor records the action, both listeners and a post_id body, and
 * does not call execute itself.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class UnlikePostRequest extends CompressedRequest {
    private UnlikePostCallback listener;

    public interface UnlikePostCallback {
        void onComplete();
    }

    public UnlikePostRequest(int postId, UnlikePostCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "UNLIKE_POST";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            body.put("post_id", postId);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        listener.onComplete();
    }
}
