/*
 * Sends the CHECK_POLICY action with a promo_policy flag and fades out the DialogManager dialog on
 * both success and failure before anything else happens. Unlike the plain requests, the
 * constructor starts a worker thread that fills in the fields and calls execute(false) itself, so
 * the constructor returns before any field is set. Exceptions in that thread are posted to the
 * main looper, where the dialog is dismissed and onError runs.
 */
package com.fenbedex.fenbedex.api.request;

import android.os.Handler;
import android.os.Looper;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.DialogManager;

import org.json.JSONObject;

public final class CheckPolicyRequest extends CompressedRequest {
    public interface PolicyCallback {
        void onComplete();
    }

    private PolicyCallback listener;

    public CheckPolicyRequest(final Boolean promoPolicy, final PolicyCallback listener, final WebservicesManager.ErrorListener errorListener) {
        new Thread(){
            @Override
            public void run() {
                try {
                    action = "CHECK_POLICY";
                    CheckPolicyRequest.this.errorListener = errorListener;
                    CheckPolicyRequest.this.listener = listener;

                    body = new JSONObject();
                    // A null promoPolicy leaves promo_policy out of the body, because org.json
                    // removes a key whose value is null.
                    body.put("promo_policy", promoPolicy);
                    execute(false);
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.Companion.getInstance().fadeOutAndDismiss();
                            onError(e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onSuccess(JSONObject json) {
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
        listener.onComplete();
    }

    @Override
    public void onError(String message) {
        // Overridden so any error reported to this request closes the dialog before the base
        // handling runs, including the error posted from the worker thread.
        DialogManager.Companion.getInstance().fadeOutAndDismiss();

        super.onError(message);
    }
}
