/*
 * Sends a chat message to one contact and hands the message parsed from the server's response back
 * as a Message2. The constructor only records the action name, both listeners and a body holding
 * contact_id and message. It does not call execute itself.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.parsing.ChatMessageParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.messaging.Message2;

import org.json.JSONObject;

public final class AddMessageRequest extends CompressedRequest {
    private AddMessageCallback listener;

    public interface AddMessageCallback {
        void onMessageAdded(Message2 message);
    }

    public AddMessageRequest(int contactId, String message, AddMessageCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "ADD_MESSAGE";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            body.put("contact_id", contactId);
            body.put("message", message);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        // A null response yields a null message instead of being parsed, and any parse failure
        // propagates out of onSuccess to its caller.
        listener.onMessageAdded(json != null ? ChatMessageParser.parseMessage(json) : null);
    }
}
