/*
 * Fetches the user's profile, glucose objectives, devices and clubs in one call and hands all four
 * to the callback. onSuccess parses each part with its own parser in turn, and any missing key or
 * parse error throws out of onSuccess before the callback runs.
 */
package com.fenbedex.fenbedex.api.request;

import android.util.Log;

import com.fenbedex.fenbedex.parsing.ClubParser;
import com.fenbedex.fenbedex.parsing.DeviceParser;
import com.fenbedex.fenbedex.parsing.GlucoseTargetsParser;
import com.fenbedex.fenbedex.parsing.UserProfileParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.profile.UserObjectives;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GetUserDataRequest extends CompressedRequest {
    private GetUserDataCallback callback = null;

    public interface GetUserDataCallback {
        void onUserData(User user, UserObjectives objectives, ArrayList<DiabDevice> devices,
                        ArrayList<Club> clubs);
    }

    public GetUserDataRequest(final GetUserDataCallback callback, final  WebservicesManager.ErrorListener errorListener) {
        try{
            action = "GET_USER_DATA";
            this.errorListener = errorListener;
            this.callback = callback;
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) throws Exception {
        // The profile is parsed from the top-level response object itself, not from a nested key.
        User user = null;
        if (response != null) {
            user = UserProfileParser.instance.parseUserProfile(response);
        }

        Log.d("obj_onSuccess", response.getJSONObject("objectives").toString());

        // objectives, devices and my_clubs must all be present, because getJSONObject and
        // getJSONArray throw when a key is missing.
        UserObjectives objectives = GlucoseTargetsParser.INSTANCE.parse(response.getJSONObject(
                "objectives"));

        ArrayList<DiabDevice> devices = DeviceParser.instance.parseDevices(
                response.getJSONArray("devices"));
        ArrayList<Club> clubs = ClubParser.parseList(response.getJSONArray("my_clubs"));
        // The callback is reached only after all four parts have parsed.
        callback.onUserData(user, objectives, devices, clubs);
    }
}
