/*
 * Marks one post as liked on the server and calls the listener once the request succeeds, ignoring
 * the response content. The constructor sets the action, both listeners and a post_id body but
 * does not call execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class LikePostRequest extends CompressedRequest {
    private LikePostCallback listener;

    public interface LikePostCallback {
        void onComplete();
    }

    public LikePostRequest(int postId, LikePostCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "LIKE_POST";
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
