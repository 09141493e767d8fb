/*
 * Second step of a picture post. Once PostImageDialog returns the image path and a title, it sends
 * both as a new post in the club held by PictureUploadListener. PictureSentCallback adds the
 * created post to the feed, and a failed request shows the generic error dialog.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.AddClubPostRequest;
import com.fenbedex.fenbedex.dialog.PostImageDialog;
import com.fenbedex.fenbedex.manager.DialogManager;

class PictureUploadDoneListener implements PostImageDialog.PostSelectListener {

    final PictureUploadListener uploadListener;

    PictureUploadDoneListener(PictureUploadListener l) {
        uploadListener = l;
    }

    @Override
    public void onPostSelected(String path, String title) {
        new AddClubPostRequest(uploadListener.club.getId(),
                title, path,
                new PictureSentCallback(this),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        DialogManager.obtainInstance().showError();
                    }
                }).execute();
    }
}
