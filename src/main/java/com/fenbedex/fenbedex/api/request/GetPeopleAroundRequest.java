/*
 * Asks the server for users near a position with action GET_PEOPLE_AROUND and hands the parsed
 * profiles to the callback.
 */
package com.fenbedex.fenbedex.api.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.fenbedex.fenbedex.profile.Person;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.parsing.WebserviceParser;

/**
 * Crea la petición para obtener las personas cercanas
 */
public final class GetPeopleAroundRequest extends CompressedRequest {
    private PeopleCallback callback;

    /**
     * Longitude comes first, then latitude; swapping the arguments would send a different
     * position.
     */
    public GetPeopleAroundRequest(double lng, double lat, PeopleCallback callback, WebservicesManager.ErrorListener listener) {
        super();

        try {
            action = "GET_PEOPLE_AROUND";
            errorListener = listener;
            this.callback = callback;
            body = new JSONObject();
            body.put("pos_long", lng);
            // errorListener is set before both puts, so a failure in either one reaches the
            // caller's listener.
            body.put("pos_lat", lat);
        } catch (Exception ignored) {
            onError(ignored.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // Generar el array con las personas
        ArrayList<Person> people = WebserviceParser.INSTANCE.parseProfiles(json.getJSONArray("users"));
        // The users array has already been parsed into Person objects. If the reply has no users
        // key, getJSONArray throws and this call is never reached.
        callback.onSuccess(people);
    }

    public interface PeopleCallback {
        void onSuccess(ArrayList<Person> people);
    }
}
