/*
 * Deletes one record on the server and, once the server confirms, removes the matching record from
 * the list AppState returns and notifies the user records observers. recordId is kept in a field
 * because onSuccess matches on it rather than on the response.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.observers.UserRecordsObserver;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DeleteRecordRequest extends CompressedRequest {
    private DeleteRecordCallback listener;
    private int recordId;

    public interface DeleteRecordCallback {
        void onComplete();
    }

    public DeleteRecordRequest(int recordId, DeleteRecordCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "DELETE_RECORD";
            this.errorListener = errorListener;
            this.listener = listener;
            this.recordId = recordId;

            body = new JSONObject();
            body.put("record_id", recordId);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        AppState dataManager = AppState.getInstance();
        ArrayList<DiabRecord> records = dataManager.getDiabRecords();
        // Only the first record whose server id equals recordId is removed: with server ids [5, 9,
        // 9] and recordId 9, index 1 goes and the loop stops. The break is needed because l is
        // fixed at the start, so continuing after a removal would let get run past the end of the
        // shrunken list.
        for(int i = 0, l = records.size(); i < l; i++) {
            DiabRecord r = records.get(i);
            if(r.getServerId() == recordId) {
                records.remove(i);
                UserRecordsObserver.Companion.getInstance().notifyObservers();
                break;
            }
        }

        // Called whether or not a local record matched, so the listener fires even when the record
        // was already absent.
        listener.onComplete();
    }
}
