/*
 * Completes a glucose post: once AddClubPostRequest returns the created post, it logs a
 * "new:glucose" event with the post's id and inserts the post at the top of the feed through
 * prependPost.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.api.request.AddClubPostRequest;
import com.fenbedex.fenbedex.e.g.Post;

class GlucoseSentCallback implements AddClubPostRequest.ClubPostCallback {

    final ClubGlucoseSelectListener selectListener;

    GlucoseSentCallback(ClubGlucoseSelectListener l) {
        selectListener = l;
    }

    @Override
    public void onPostCreated(Post post) {
        selectListener.feedActions.activity.logNewPostAction(
                "glucose", post.getId());
        selectListener.feedActions.activity.prependPost(post);
    }
}
