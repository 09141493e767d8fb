/*
 * Fetches the list of clubs and passes the parsed clubs array to the listener. No body is
 * assigned, so the request carries only its action and listeners, and the constructor does not
 * call execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.ClubParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.club.Club;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GetClubsRequest extends CompressedRequest {
    private GetClubsCallback listener;

    public interface GetClubsCallback{
        void onSuccess(ArrayList<Club> clubs);
    }

    public GetClubsRequest(GetClubsCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "GET_CLUBS";
            this.errorListener = errorListener;
            this.listener = listener;
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // A missing or non-array clubs key throws out of onSuccess instead of reaching the
        // listener.
        listener.onSuccess(ClubParser.parseList(json.getJSONArray("clubs")));
    }
}
