/*
 * Opens the delete confirmation for one post, which FeedActions.onMoreClick offers only on the
 * signed-in user's own posts. The title, message and button labels come from string resources. The
 * confirm button runs DeleteConfirmListener, which sends the request, while the cancel button gets
 * a null listener.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import android.view.View;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.manager.DialogManager;

class DeletePostClickListener implements View.OnClickListener {

    final FeedActions feedActions;
    final Post post;

    DeletePostClickListener(FeedActions a, Post p) {
        feedActions = a;
        post = p;
    }

    @Override
    public void onClick(View view) {
        String title = feedActions.activity.getString(R.string.confirmation);
        String message = feedActions.activity.getString(R.string.do_you_really_want_to_delete_your_post);
        String confirm = feedActions.activity.getString(R.string.delete);
        String cancel = feedActions.activity.getString(R.string.cancel);

        DialogManager.obtainInstance().showTwoButtonDialog(title, message, confirm,
                new DeleteConfirmListener(this), cancel, null);
    }
}
