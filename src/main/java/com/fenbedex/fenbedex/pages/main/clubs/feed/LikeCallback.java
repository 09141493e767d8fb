/*
 * Applies a like the server accepted to the local post, without a reload. It logs a "like" event
 * and sets the visible flag that onLikeClick reads, so the next tap sends an unlike. It then adds
 * one to getComments and redraws the row at the position FeedActions received.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.api.request.LikePostRequest;
import com.fenbedex.fenbedex.e.g.Post;

class LikeCallback implements LikePostRequest.LikePostCallback {

    final FeedActions feedActions;
    final Post post;
    final int position;

    LikeCallback(FeedActions a, Post p, int pos) {
        feedActions = a;
        post = p;
        position = pos;
    }

    @Override
    public void onComplete() {
        feedActions.activity.logPostAction(
                "like", post.getId());

        post.setVisible(true);
        post.setComments(post.getComments() + 1);
        feedActions.activity.recyclerView.getAdapter()
                .notifyItemChanged(position);
    }
}
