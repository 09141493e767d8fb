/*
 * Loads the feed of one club and returns both its posts and its members in a single callback. The
 * constructor sets the action, listeners and a club_id body without calling execute. onSuccess
 * parses the feed and members arrays.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.PostFeedParser;
import com.fenbedex.fenbedex.parsing.UserParser2;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.profile.Task;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GetClubFeedRequest extends CompressedRequest {
    private GetClubFeedCallback listener;

    public interface GetClubFeedCallback {
        void onFeedLoaded(ArrayList<Post> posts, ArrayList<Task> members);
    }

    public GetClubFeedRequest(int clubId, GetClubFeedCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "GET_CLUB_FEED";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            body.put("club_id", clubId);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // getJSONArray throws if either key is missing or not an array, and the exception leaves
        // onSuccess before the listener is called; feed is parsed before members.
        listener.onFeedLoaded(
                PostFeedParser.instance.parsePosts(json.getJSONArray("feed")),
                UserParser2.instance.parseUsers(json.getJSONArray("members"))
        );
    }
}
