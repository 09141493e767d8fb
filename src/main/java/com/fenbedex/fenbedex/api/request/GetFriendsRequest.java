/*
 * Sends a GET_FRIENDS call with no body and parses two arrays from the response, "requests_sent"
 * and "friends", into lists of Task. Both lists are delivered to the callback in one call.
 */
package com.fenbedex.fenbedex.api.request;

import java.util.ArrayList;

import com.fenbedex.fenbedex.parsing.UserParser2;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.profile.Task;

import org.json.JSONObject;

public final class GetFriendsRequest extends CompressedRequest {

    private GetFriendsCallback callback;

    public GetFriendsRequest(GetFriendsCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "GET_FRIENDS";
            super.errorListener = errorListener;
            this.callback = callback;
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // Both arrays are parsed before the callback runs, so if either key is missing
        // getJSONArray throws and the callback receives neither list.
        ArrayList<Task> requestsSent =  UserParser2.instance.parseUsers(json.getJSONArray("requests_sent"));
        ArrayList<Task> friends = UserParser2.instance.parseUsers(json.getJSONArray("friends"));
        callback.onFriendsLoaded(requestsSent, friends);
    }

    public interface GetFriendsCallback {
        void onFriendsLoaded(ArrayList<Task> requestsSent, ArrayList<Task> friends);
    }
}
