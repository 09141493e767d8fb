/*
 * Posts the JSON body to the WebservicesManager socket URL plus a path set through setPath.
 */
package com.fenbedex.fenbedex.webservices;

public class UserRequest extends ApiRequest {
    private String path;

    @Override
    public void send(WebservicesManager.SuccessListener successListener,
                                  WebservicesManager.ErrorListener errorListener, boolean showProgress) {
        // Nothing is sent, and no listener is called, if either listener is null or no manager is
        // available.
        if (successListener != null && errorListener != null) {
            final WebservicesManager manager = WebservicesManager.Companion.obtain();
            if (manager != null) {
                manager.postJson(WebservicesManager.Companion.obtain().getSocketUrl() + path,
                        body, successListener, errorListener, showProgress);
            }
        }
    }

    /**
     * Must be called before sending; an unset path appends the text null to the URL.
     */
    protected final void setPath(String path) {
        this.path = path;
    }
}
