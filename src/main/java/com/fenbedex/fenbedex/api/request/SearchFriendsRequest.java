/*
 * Searches for users matching a text fragment and returns the parsed users array to the listener.
 * The constructor records the action, listeners and a chunk body without calling execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.UserParser2;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.profile.Task;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SearchFriendsRequest extends CompressedRequest {
    private SearchFriendsCallback listener;

    public interface SearchFriendsCallback {
        void onSuccess(ArrayList<Task> users);
    }

    public SearchFriendsRequest(String chunk, SearchFriendsCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "SEARCH_FRIENDS";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            // A null chunk leaves the key out of the body instead of failing.
            body.put("chunk", chunk);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // A missing or non-array users key throws out of onSuccess before the listener runs.
        listener.onSuccess(UserParser2.instance.parseUsers(json.getJSONArray("users")));
    }
}
