/*
 * Routes failures from the follow-up comments fetch back into the owning CommentPostRequest's
 * onError, so they reach its error listener.
 */
package com.fenbedex.fenbedex.api.request;

import com.fenbedex.fenbedex.webservices.WebservicesManager;

public final class CommentPostErrorListener implements WebservicesManager.ErrorListener {
    private final CommentPostRequest request;

    CommentPostErrorListener(CommentPostRequest request) {
        this.request = request;
    }

    @Override
    public void onError(String message) {
        request.onError(message);
    }
}
