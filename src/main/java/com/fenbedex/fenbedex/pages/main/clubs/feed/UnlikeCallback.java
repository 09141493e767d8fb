/*
 * Mirrors LikeCallback for a confirmed unlike. It logs "unlike" and clears the visible flag, so
 * the next tap on like sends a like. It then lowers getComments by one and redraws the row at the
 * position given to FeedActions.onLikeClick.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.api.request.UnlikePostRequest;
import com.fenbedex.fenbedex.e.g.Post;

class UnlikeCallback implements UnlikePostRequest.UnlikePostCallback {

    final FeedActions feedActions;
    final Post post;
    final int position;

    UnlikeCallback(FeedActions a, Post p, int pos) {
        feedActions = a;
        post = p;
        position = pos;
    }

    @Override
    public void onComplete() {
        feedActions.activity.logPostAction(
                "unlike", post.getId());

        post.setVisible(false);
        post.setComments(post.getComments() - 1);
        feedActions.activity.recyclerView.getAdapter()
                .notifyItemChanged(position);
    }
}
