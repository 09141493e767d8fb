/*
 * Completes a text post: it logs "clubMainScreen:new:message" with the new post's id and inserts
 * the post above the existing ones through prependPost.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.api.request.AddClubPostRequest;
import com.fenbedex.fenbedex.e.g.Post;

class MessageSentCallback implements AddClubPostRequest.ClubPostCallback {

    final MessageTextListener textListener;

    MessageSentCallback(MessageTextListener l) {
        textListener = l;
    }

    @Override
    public void onPostCreated(Post post) {
        textListener.feedActions.activity.logNewPostAction(
                "message", post.getId());
        textListener.feedActions.activity.prependPost(post);
    }
}
