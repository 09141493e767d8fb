/*
 * Posts a comment on a post, then fetches that post's comments again and passes the last entry
 * back as the new comment. Errors from the follow-up GetCommentsRequest are routed into this
 * request's onError through CommentPostErrorListener.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.e.g.FeedEntry;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CommentPostRequest extends CompressedRequest {
    private CommentPostCallback callback = null;
    /**
     * Stored for the follow-up GetCommentsRequest in onSuccess, which needs the same post id.
     */
    private int postId = -1;

    public interface CommentPostCallback {
        void onCommentAdded(FeedEntry ce);
    }

    public CommentPostRequest(int id, final String text, final CommentPostCallback callback,
                       final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "COMMENT_POST";
            this.errorListener = errorListener;
            this.callback = callback;
            this.postId = id;
            body = new JSONObject();
            body.put("post_id", id);
            body.put("message", text);
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        new GetCommentsRequest(postId, new GetCommentsRequest.CommentsCallback() {
            @Override
            public void onSuccess(ArrayList<FeedEntry> entries) {
                // The last element is taken as the comment just added. For example, three returned
                // entries give index 2.
                callback.onCommentAdded(entries.get(entries.size() - 1));
            }
        }, new CommentPostErrorListener(CommentPostRequest.this)).execute(false);
    }
}
