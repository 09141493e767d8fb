/*
 * Asks the server for the current version for the android platform and passes it to the callback.
 * onSuccess accepts the response only when its success field is OK and otherwise throws.
 */
package com.fenbedex.fenbedex.api.request;

import android.text.TextUtils;

import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.json.JSONObject;

public final class GetVersionRequest extends CompressedRequest {
    private GetVersionCallback callback = null;

    public interface GetVersionCallback {
        void onVersion(String version);
    }

    public GetVersionRequest(final GetVersionCallback callback,
                             final WebservicesManager.ErrorListener errorListener) {
        try{
            action = "GET_VERSION";
            this.errorListener = errorListener;
            this.callback = callback;
            body = new JSONObject();
            body.put("platform", "android");
        }catch (Exception e){
            onError(e.toString());
        }
    }

    @Override
    public void onSuccess(JSONObject response) throws Exception {
        String success = response.getString("success");
        // The success value must equal OK exactly. Any other value throws, and a missing success
        // or version key makes getString throw as well.
        if (TextUtils.equals(success, "OK")) {
            String version = response.getString("version");
            callback.onVersion(version);
        } else {
            throw new Exception("ParserPostFeed UNKNOWN TYPE");
        }
    }
}
