/*
 * Sends an invitation to a doctor, identified by email or by id code, together with the language
 * to use. On success the base class handling runs first and then the callback.
 */
package com.fenbedex.fenbedex.api.request;

import android.text.TextUtils;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class InviteDoctorRequest extends CompressedRequest {
    private InviteDoctorCallback callback = null;

    public interface InviteDoctorCallback {
        void onInvited();
    }

    public InviteDoctorRequest(String email, String id, String language,
                               final InviteDoctorCallback callback,
                               final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "INVITE_DOCTOR";
            this.errorListener = errorListener;
            this.callback = callback;
            body = new JSONObject();
            // Email and id_code are each added only when they are non-empty, so the body may carry
            // one, both or neither. language is put every time.
            if (!(TextUtils.isEmpty(email))) body.put("email", email);
            if (!(TextUtils.isEmpty(id))) body.put("id_code", id);
            body.put("language", language);
        }catch (Exception e){
            onError(e.toString());
        }
    }

    /**
     * Only delegates, so error handling is the same as the base class.
     */
    @Override
    public void onError(String message) {
        super.onError(message);
    }

    /**
     * The base success handling runs before the callback is notified.
     */
    @Override
    public void onSuccess(JSONObject response) throws Exception {
        super.onSuccess(response);
        callback.onInvited();
    }


}
