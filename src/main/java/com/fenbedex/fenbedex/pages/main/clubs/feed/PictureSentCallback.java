/*
 * Last step of a picture post: it logs a "new:picture" event and prepends the created post. It
 * reaches the activity back through PictureUploadDoneListener, PictureUploadListener and
 * FeedActions.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.api.request.AddClubPostRequest;
import com.fenbedex.fenbedex.e.g.Post;

class PictureSentCallback implements AddClubPostRequest.ClubPostCallback {

    final PictureUploadDoneListener doneListener;

    PictureSentCallback(PictureUploadDoneListener l) {
        doneListener = l;
    }

    @Override
    public void onPostCreated(Post post) {
        doneListener.uploadListener.feedActions.activity.logNewPostAction(
                "picture", post.getId());
        doneListener.uploadListener.feedActions.activity.prependPost(post);
    }
}
