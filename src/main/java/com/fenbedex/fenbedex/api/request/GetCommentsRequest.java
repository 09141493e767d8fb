/*
 * Requests the comments of one post by id with action GET_COMMENTS. The reply's comments array is
 * parsed into feed entries and passed to the callback.
 */
package com.fenbedex.fenbedex.api.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.fenbedex.fenbedex.e.g.FeedEntry;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.parsing.CommentParser;

/**
 * Clase para solicitar los comentarios de una publicación
 */
public final class GetCommentsRequest extends CompressedRequest {
    private CommentsCallback callback;

    public GetCommentsRequest(int postId, CommentsCallback callback, WebservicesManager.ErrorListener listener) {
        super();

        try {
            action = "GET_COMMENTS";
            errorListener = listener;
            this.callback = callback;
            body = new JSONObject();
            // errorListener is assigned first, so a failure of this put still reaches the caller.
            body.put("post_id", postId);
        } catch (Exception ignored) {
            onError(ignored.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // A reply without a comments array makes getJSONArray throw, and the callback is not
        // called.
        callback.onSuccess(CommentParser.instance.parseComments(json.getJSONArray("comments")));
    }

    public interface CommentsCallback {
        void onSuccess(ArrayList<FeedEntry> comments);
    }
}
