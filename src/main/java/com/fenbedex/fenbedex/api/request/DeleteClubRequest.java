/*
 * Deletes a club on the server, then removes it from the club list held in AppState before
 * notifying the caller. The id is kept in a field because onSuccess needs it to find the local
 * entry.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;

import org.json.JSONObject;

public final class DeleteClubRequest extends CompressedRequest {
    private DeleteClubCallback callback = null;
    /**
     * Read by onSuccess to locate the club in AppState's list.
     */
    private int clubId = -1;

    public interface DeleteClubCallback {
        void onClubDeleted();
    }

    public DeleteClubRequest(int clubId, final DeleteClubCallback callback,
                             final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "DELETE_CLUB";
            this.errorListener = errorListener;
            this.callback = callback;
            this.clubId = clubId;
            body = new JSONObject();
            body.put("club_id", clubId);
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Only the first club with a matching id is removed, and the loop breaks at once so the
        // removal cannot shift later indexes during iteration. If no club matches, the list is
        // left unchanged and the callback still runs.
        for (int i = 0; i < AppState.getInstance().getUserClubs().size(); i++) {
            if (AppState.getInstance().getUserClubs().get(i).getId() == clubId) {
                AppState.getInstance().getUserClubs().remove(i);
                break;
            }
        }

        callback.onClubDeleted();
    }
}
