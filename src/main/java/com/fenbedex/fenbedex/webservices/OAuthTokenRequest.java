/*
 * Posts its body to an OAuth2 token endpoint through JsonRequester and handles the reply itself.
 */
package com.fenbedex.fenbedex.webservices;

public abstract class OAuthTokenRequest extends RequestBase {
    private final String tokenUrl; // Url del servicio

    public OAuthTokenRequest() {
        super();

        // The host comes from the fenbedex.server system property, or else a fixed default, with
        // the token path appended.
        tokenUrl = System.getProperty("fenbedex.server", "https://www.googleapis.com") + "/oauth2/v4/token";
    }

    public void sendRequest(JsonRequester.SuccessListener caller, JsonRequester.ErrorListener listener, boolean showProgress) {
        // With no listener or no requester, nothing is sent and no callback runs.
        if (listener != null) {
            final JsonRequester requester = JsonRequester.Companion.obtain();
            if (requester != null) requester.sendPost(tokenUrl, body, caller, listener, showProgress);
        }
    }

    public void execute(boolean showProgress) {
        sendRequest(this, this, showProgress);
    }
}
