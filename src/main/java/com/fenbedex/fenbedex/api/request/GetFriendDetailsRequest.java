/*
 * Asks the server for one user's details by sending their id. It then copies the fields of the
 * returned "details" object into a new FriendDetails and gives that to the callback.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.profile.FriendDetails;

import org.json.JSONObject;

public final class GetFriendDetailsRequest extends CompressedRequest {
    private GetFriendDetailsCallback callback;

    public GetFriendDetailsRequest(int userId, GetFriendDetailsCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "GET_FRIEND_DETAILS";
            super.errorListener = errorListener;
            this.callback = callback;

            // The body holds only user_id; any failure while building it is forwarded to onError
            // by the catch below.
            super.body = new JSONObject();
            super.body.put("user_id", userId);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        JSONObject details = json.getJSONObject("details");

        // Each average is read with getInt, so a fractional value is truncated (12.7 becomes 12).
        // A missing key throws before the callback runs, so the callback never gets a partly
        // filled FriendDetails.
        FriendDetails friendDetails = new FriendDetails();
        friendDetails.setAvgActivityMinutes(details.getInt("avg_activity_minutes_last_15_days"));
        friendDetails.setAvgCarbs(details.getInt("avg_carbs_last_15_days"));
        friendDetails.setAvgGlycemia(details.getInt("avg_glycemia_last_15_days"));
        friendDetails.setAvgInjection(details.getInt("avg_injection_last_15_days"));
        friendDetails.setFriend(details.getBoolean("is_friend"));

        callback.onFriendDetailsLoaded(friendDetails);
    }

    public interface GetFriendDetailsCallback {
        void onFriendDetailsLoaded(FriendDetails details);
    }
}
