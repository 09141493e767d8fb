/*
 * Fetches the messages exchanged with one contact and hands them to the listener as parsed
 * Message2 objects. The constructor records the action, both listeners and a contact_id body but
 * does not call execute.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.ChatMessageParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.messaging.Message2;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GetConversationRequest extends CompressedRequest {
    private GetConversationCallback listener;

    public interface GetConversationCallback {
        void onSuccess(ArrayList<Message2> messages);
    }

    public GetConversationRequest(int contactId, GetConversationCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "GET_CONVERSATION";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            body.put("contact_id", contactId);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // When messages is missing or not an array, this throws out of onSuccess and the listener
        // is skipped; a null json fails the same way.
        listener.onSuccess(ChatMessageParser.parseMessages(json.getJSONArray("messages")));
    }
}
