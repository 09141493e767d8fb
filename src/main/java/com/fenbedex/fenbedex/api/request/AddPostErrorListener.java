/*
 * Forwards failures from the follow-up posts fetch into the owning AddPostRequest, so its onError
 * dismisses the loader before passing the message on.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.WebservicesManager;

public final class AddPostErrorListener implements WebservicesManager.ErrorListener {
    private final AddPostRequest request;

    AddPostErrorListener(AddPostRequest request) {
        this.request = request;
    }

    @Override
    public void onError(String message) {
        request.onError(message);
    }
}
