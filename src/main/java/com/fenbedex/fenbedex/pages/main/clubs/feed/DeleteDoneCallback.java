/*
 * Applies a delete the server accepted: it logs a "del" event with the post id, then removes the
 * post from the activity's list.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.api.request.DeletePostRequest;

class DeleteDoneCallback implements DeletePostRequest.DeletePostCallback {

    final DeleteConfirmListener confirmListener;

    DeleteDoneCallback(DeleteConfirmListener l) {
        confirmListener = l;
    }

    @Override
    public void onComplete() {
        DeletePostClickListener clickListener = confirmListener.clickListener;
        clickListener.feedActions.activity.logPostAction(
                "del", clickListener.post.getId());

        // indexOf looks up the row's own instance through the click listener. The adapter row is
        // pos + 1 because row 0 is the club header, so index 2 is row 3.
        int pos = clickListener.feedActions.activity.posts.indexOf(clickListener.post);
        clickListener.feedActions.activity.posts.remove(pos);
        clickListener.feedActions.activity.recyclerView.getAdapter()
                .notifyItemRemoved(pos + 1);
    }
}
