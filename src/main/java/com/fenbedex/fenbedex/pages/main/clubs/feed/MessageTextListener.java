/*
 * Sends the text typed in PostTextDialog as a new post in the club chosen through
 * FeedActions.onPostMessageClick. MessageSentCallback adds the created post to the top of the
 * feed. A failed request only shows the generic error dialog, and no post is added.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.AddClubPostRequest;
import com.fenbedex.fenbedex.dialog.PostTextDialog;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.manager.DialogManager;

class MessageTextListener implements PostTextDialog.TextPostListener {

    final FeedActions feedActions;
    final Club club;

    MessageTextListener(FeedActions a, Club c) {
        feedActions = a;
        club = c;
    }

    @Override
    public void onTextPosted(String text) {
        new AddClubPostRequest(club.getId(), text,
                new MessageSentCallback(this),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        DialogManager.obtainInstance().showError();
                    }
                }).execute();
    }
}
