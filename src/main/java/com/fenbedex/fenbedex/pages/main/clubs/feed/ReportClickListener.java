/*
 * Runs when the user confirms the report dialog from FeedActions.confirmReport and sends a report
 * for the post. ReportDoneCallback then thanks the user, while a failure shows the generic error
 * dialog.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import android.view.View;

import com.fenbedex.fenbedex.api.request.ReportPostRequest;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.manager.DialogManager;

class ReportClickListener implements View.OnClickListener {

    final FeedActions feedActions;
    final Post post;

    ReportClickListener(FeedActions a, Post p) {
        feedActions = a;
        post = p;
    }

    @Override
    public void onClick(View v) {
        new ReportPostRequest(post.getId(), new ReportDoneCallback(this),
                (error) -> DialogManager.obtainInstance().showError())
                .execute();
    }
}
