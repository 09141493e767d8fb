/*
 * Runs when the user confirms the dialog opened by DeletePostClickListener and sends the delete
 * request for that listener's post. Success goes to DeleteDoneCallback, which takes the post out
 * of the feed. A failure shows the generic error and leaves the list unchanged.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import android.view.View;

import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.DeletePostRequest;
import com.fenbedex.fenbedex.manager.DialogManager;

class DeleteConfirmListener implements View.OnClickListener {

    final DeletePostClickListener clickListener;

    DeleteConfirmListener(DeletePostClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        new DeletePostRequest(clickListener.post.getId(),
                new DeleteDoneCallback(this),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        DialogManager.obtainInstance().showError();
                    }
                }).execute();
    }
}
