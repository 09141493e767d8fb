/*
 * Posts the glucose value chosen in PostGlucoseDialog to the club that
 * FeedActions.onPostGlucoseClick captured. On success, GlucoseSentCallback logs the new post and
 * puts it at the top of the feed. A failed request only shows the generic error dialog, and
 * nothing is added to the list.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.AddClubPostRequest;
import com.fenbedex.fenbedex.dialog.PostGlucoseDialog;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.manager.DialogManager;

class ClubGlucoseSelectListener implements PostGlucoseDialog.GlucoseSelectListener {

    final FeedActions feedActions;
    final Club club;

    ClubGlucoseSelectListener(FeedActions a, Club c) {
        feedActions = a;
        club = c;
    }

    @Override
    public void onGlucoseSelected(final float glucose) {
        new AddClubPostRequest(club.getId(), Float.valueOf(glucose),
                new GlucoseSentCallback(this),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        DialogManager.obtainInstance().showError();
                    }
                }).execute();
    }
}
