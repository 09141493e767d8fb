/*
 * First step of a picture post: it takes the picture chosen in TakePictureDialog and opens
 * PostImageDialog on it. It keeps the club so the next step knows which club to post in.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.dialog.PostImageDialog;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.club.Club;

class PictureUploadListener implements TakePictureDialog.PictureListener {

    final FeedActions feedActions;
    final Club club;

    PictureUploadListener(FeedActions a, Club c) {
        feedActions = a;
        club = c;
    }

    @Override
    public void onPictureSelected(String picture) {
        new PostImageDialog(feedActions.activity, picture,
                new PictureUploadDoneListener(this)).showBounce();
    }
}
