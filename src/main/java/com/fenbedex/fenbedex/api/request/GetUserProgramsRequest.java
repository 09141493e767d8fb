/*
 * Fetches the user's programs and returns the list parsed from the response's data array. Parsing
 * is done with ChallengeParser, and a missing data array throws out of onSuccess before the
 * callback runs.
 */
package com.fenbedex.fenbedex.api.request;

import android.util.Log;

import com.fenbedex.fenbedex.parsing.ChallengeParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.program.Programs;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GetUserProgramsRequest extends CompressedRequest {
    private GetUserProgramsCallback callback = null;

    public interface GetUserProgramsCallback {
        void onSuccess(ArrayList<Programs> programs);
    }

    public GetUserProgramsRequest(final GetUserProgramsCallback callback, final  WebservicesManager.ErrorListener errorListener) {
        try{
            action = "GET_USER_PROGRAMS";
            this.errorListener = errorListener;
            this.callback = callback;
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) throws Exception {
        Log.d("test json", String.valueOf(response));
        // getJSONArray throws if data is absent, so the callback only ever receives a parsed list.
        ArrayList<Programs> programs = ChallengeParser.instance.parseChallenges(response.getJSONArray("data"));
       callback.onSuccess(programs);
    }
}
