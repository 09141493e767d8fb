/*
 * Shows a thank-you message after the server accepts a report. The posts list and adapter are left
 * untouched, so the reported post stays in the feed.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.ReportPostRequest;
import com.fenbedex.fenbedex.manager.DialogManager;

class ReportDoneCallback implements ReportPostRequest.ReportPostCallback {

    final ReportClickListener clickListener;

    ReportDoneCallback(ReportClickListener l) {
        clickListener = l;
    }

    @Override
    public void onComplete() {
        String title = clickListener.feedActions.activity.getString(R.string.information);
        String message = clickListener.feedActions.activity.getString(R.string.thank_you_for_your_report);
        DialogManager.obtainInstance().showMessage(title, message);
    }
}
