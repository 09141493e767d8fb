/*
 * Sends a GET_FRIENDSHIP_REQUESTS call with no body and passes the parsed "friendship_requests"
 * array, as a list of Task, straight to the callback without storing it.
 */
package com.fenbedex.fenbedex.api.request;

import java.util.ArrayList;

import com.fenbedex.fenbedex.parsing.UserParser2;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.profile.Task;

import org.json.JSONObject;

public final class GetFriendshipRequestsRequest extends CompressedRequest {
    private GetFriendshipRequestsCallback callback;

    public GetFriendshipRequestsRequest(GetFriendshipRequestsCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "GET_FRIENDSHIP_REQUESTS";
            super.errorListener = errorListener;
            this.callback = callback;
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // Parsing happens inside the call, so a missing key throws before the callback runs and
        // nothing partial is delivered.
        callback.onSuccess(UserParser2.instance.parseUsers(json.getJSONArray("friendship_requests")));
    }

    public interface GetFriendshipRequestsCallback {
        void onSuccess(ArrayList<Task> tasks);
    }
}
