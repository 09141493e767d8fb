/*
 * Fetches the post feed with action GET_POSTS and builds no body. The reply's posts array is
 * parsed and given to the callback. AddClubPostRequest also uses it after creating a post.
 */
package com.fenbedex.fenbedex.api.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.parsing.PostFeedParser;

/**
 * Crea la petición para obtener las publicaciones
 */
public final class GetPostsRequest extends CompressedRequest {
    private PostsCallback callback;

    public GetPostsRequest(PostsCallback callback, WebservicesManager.ErrorListener errorListener) {
        super();

        try {
            action = "GET_POSTS";
            this.errorListener = errorListener;
            this.callback = callback;
            // Of the requests shown, this is the only one that sets the compressed flag, which
            // CompressedRequest passes on to emit.
            setCompressed(true);
        } catch (Exception ignored) {
            onError(ignored.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        callback.onSuccess(PostFeedParser.instance.parsePosts(json.getJSONArray("posts")));
    }

    public interface PostsCallback {
        void onSuccess(ArrayList<Post> posts);
    }
}
