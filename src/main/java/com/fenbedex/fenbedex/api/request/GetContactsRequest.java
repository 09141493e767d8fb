/*
 * Builds a GET_CONTACTS call with no body. On a successful response it turns the "contacts" array
 * into conversations. Those conversations are stored in AppState, pushed to StatusHub observers
 * and handed to the caller's callback.
 */
package com.fenbedex.fenbedex.api.request;

import java.util.ArrayList;

import com.fenbedex.fenbedex.parsing.ConversationParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.messaging.Conversation;
import com.fenbedex.fenbedex.observers.StatusHub;

import org.json.JSONObject;

public final class GetContactsRequest extends CompressedRequest {

    private GetContactsCallback callback;

    /**
     * Any exception while setting the fields is passed to onError as its text, not thrown to the
     * caller.
     */
    public GetContactsRequest(GetContactsCallback callback, WebservicesManager.ErrorListener errorListener) {
        try {
            super.action = "GET_CONTACTS";
            super.errorListener = errorListener;
            this.callback = callback;
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // getJSONArray throws if "contacts" is absent, so neither AppState, the observers nor the
        // callback see a response without it.
        ArrayList<Conversation> conversations = ConversationParser.INSTANCE.parseList(json.getJSONArray("contacts"));
        // The same list instance is cached, broadcast to observers and passed to the callback.
        // Caching first means observers reading AppState see the new list.
        AppState.getInstance().setNotes(conversations);
        StatusHub.getInstance().notifyObservers(conversations);
        callback.onSuccess(conversations);
    }

    public interface GetContactsCallback {
        void onSuccess(ArrayList<Conversation> conversations);
    }
}
