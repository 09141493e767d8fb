/*
 * Asks the server to remove the user from a club, sending only club_id. The callback runs on
 * success and the response is not read.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class LeaveClubRequest extends CompressedRequest {
    private LeaveClubCallback callback = null;

    public interface LeaveClubCallback {
        void onClubLeft();
    }

    /**
     * JSON errors while building the body are reported through onError from the constructor.
     */
    public LeaveClubRequest(int clubId, final LeaveClubCallback callback,
                    final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "LEAVE_CLUB";
            this.errorListener = errorListener;
            this.callback = callback;
            body = new JSONObject();
            body.put("club_id", clubId);
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        callback.onClubLeft();
    }
}
