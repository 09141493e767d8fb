/*
 * Reports one post by id and calls the listener on success, ignoring the response content. The
 * constructor records the action, both listeners and a post_id body without calling execute,
 * leaving sending to whoever holds the instance.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class ReportPostRequest extends CompressedRequest {
    private ReportPostCallback listener;

    public interface ReportPostCallback {
        void onComplete();
    }

    public ReportPostRequest(int postId, ReportPostCallback listener, WebservicesManager.ErrorListener errorListener) {
        try {
            action = "REPORT_POST";
            this.errorListener = errorListener;
            this.listener = listener;

            body = new JSONObject();
            body.put("post_id", postId);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        listener.onComplete();
    }
}
