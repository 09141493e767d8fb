/*
 * Handles the actions a feed row or the club header can trigger, acting as the ClubFeedAdapter
 * listener for one ClubFeedDetailsActivity. An action opens a screen (comments with request code
 * 1, edit with code 2, map without a result), shows a dialog, or sends a request. A request's
 * callback class reaches back through the activity field to log the event and update the posts
 * list and adapter. A new post passes through a chain of small listener classes, each holding the
 * previous one, and ends in a callback that calls prependPost.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import android.content.Intent;
import android.view.View;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.GetCommentsRequest;
import com.fenbedex.fenbedex.api.request.LikePostRequest;
import com.fenbedex.fenbedex.api.request.UnlikePostRequest;
import com.fenbedex.fenbedex.dialog.MultipleChoiceDialog;
import com.fenbedex.fenbedex.dialog.PostGlucoseDialog;
import com.fenbedex.fenbedex.dialog.PostTextDialog;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.common.Action;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.main.clubs.edit.EditClubActivity;
import com.fenbedex.fenbedex.pages.main.clubs.feed.map.ClubMapActivity;
import com.fenbedex.fenbedex.pages.main.social.comments.PostFeedDetailsActivity;

import java.util.ArrayList;
import java.util.Calendar;

class FeedActions implements ClubFeedAdapter.FeedListener {

    /**
     * The helper classes reach the feed's list, adapter and logging methods through this
     * reference.
     */
    final ClubFeedDetailsActivity activity;

    FeedActions(ClubFeedDetailsActivity a) {
        activity = a;
    }

    /**
     * Request code 1 routes the comments screen's result to the post-update branch of
     * ClubFeedDetailsActivity.onActivityResult.
     */
    private void openComments(Post post, ArrayList comments) {
        activity.startActivityForResult(
                new Intent(activity, PostFeedDetailsActivity.class)
                        .putExtra("post", post)
                        .putExtra("comments", comments),
                1);
    }

    private void confirmReport(Post post, View view) {
        String title = activity.getString(R.string.confirmation);
        String message = activity.getString(R.string.have_you_detected_something_wrong_with_this_post);
        String confirm = activity.getString(R.string.yes_report);
        String cancel = activity.getString(R.string.cancel);

        DialogManager.obtainInstance().showTwoButtonDialog(title, message, confirm,
                new ReportClickListener(this, post), cancel, null);
    }

    /**
     * The post's visible flag picks the request: when it is set, an unlike is sent, and when it is
     * clear, a like is sent. The adapter position goes to the callback, which redraws that row
     * once the server answers. Either failure shows the generic error.
     */
    @Override
    public void onLikeClick(Post post, int position) {
        (post.isVisible()
                ? new UnlikePostRequest(post.getId(),
                new UnlikeCallback(this, post, position),
                (error) -> DialogManager.obtainInstance().showError())
                : new LikePostRequest(post.getId(),
                new LikeCallback(this, post, position),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        DialogManager.obtainInstance().showError();
                    }
                })).execute();
    }

    /**
     * Builds the overflow menu. Delete is added only when the post author's id equals the
     * signed-in user's id, and Report is added every time, after Delete.
     */
    @Override
    public void onMoreClick(Post post, int position) {
        ArrayList<Action> actions = new ArrayList<>();

        if (post.getAuthor().getId() == AppState.getInstance()
                .getPrimaryConfig().getUser().getUserId()) {
            String deleteLabel = activity.getString(R.string.delete);
            actions.add(new Action(deleteLabel, Action.ActionType.DESTRUCTIVE,
                    new DeletePostClickListener(this, post)));
        }

        String reportLabel = activity.getString(R.string.report);
        actions.add(new Action(reportLabel,
                (view) -> confirmReport(post, view)));

        new MultipleChoiceDialog(activity, actions).showBounce();
    }

    /**
     * Comments are fetched before the comments screen opens, so nothing opens if the request
     * fails.
     */
    @Override
    public void onCommentClick(Post post, int position) {
        new GetCommentsRequest(post.getId(),
                (comments) -> openComments(post, comments),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        DialogManager.obtainInstance().showError();
                    }
                }).execute();
    }

    @Override
    public void onMapClick(Club club) {
        activity.startActivity(
                new Intent(activity, ClubMapActivity.class)
                        .putExtra("club", club));
    }

    /**
     * Works out the value offered for a glucose post: the mean of daily means over the period from
     * midnight seven days before today up to the end of today.
     */
    @Override
    public void onPostGlucoseClick(Club club) {
        ArrayList<DiabRecord> records = AppState.getInstance()
                .getProfiles();

        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);

        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DAY_OF_YEAR, -7);

        // One mean glucose value per day over the last seven days
        ArrayList<Float> values = new ArrayList<>();
        // Readings are grouped by day of year. A day's mean is pushed when a record from another
        // day appears, and a day with no glucose reading adds nothing.
        int currentDay = end.get(Calendar.DAY_OF_YEAR);
        float count         = 0;
        float currentValue  = 0;

        for (DiabRecord record : records) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(record.getDate());

            // The loop stops at the first record older than start, so it relies on getProfiles
            // returning records newest first. No record after that one is examined.
            if (start.after(cal)) {
                break;
            }

            if (cal.get(Calendar.DAY_OF_YEAR) != currentDay) {
                currentDay = cal.get(Calendar.DAY_OF_YEAR);

                if (count > 0) {
                    values.add(currentValue / count);
                    count = 0;
                    currentValue = 0;
                }
            }

            // A record without a glucose value still moves the day boundary but is not counted.
            if (record.getGlucose() != null) {
                count++;
                currentValue += record.getGlucose().getValue();
            }
        }

        if (count > 0) {
            values.add(currentValue / count);
        }

        // With no reading in the period there is nothing to share, so a message is shown instead
        // of the dialog.
        if (values.size() == 0) {
            String title = activity.getString(R.string.oooooops);
            String message = activity.getString(R.string.you_do_not_have_enough_data_to_share_at_this_moment);
            DialogManager.obtainInstance().showMessage(title, message);
            return;
        }

        // Each day carries equal weight whatever its number of readings. For example, today's 120
        // and 140 (mean 130) and yesterday's 100 give (130 + 100) / 2 = 115, not the per-reading
        // mean of 120. Math.round then gives the dialog's starting value.
        float total = 0;

        for (Float value : values) {
            total += value;
        }

        total /= values.size();
        new PostGlucoseDialog(activity, Math.round(total),
                new ClubGlucoseSelectListener(this, club)).showBounce();
    }

    /**
     * The dialog is stored on the activity so that its onActivityResult can pass the picture
     * result to it.
     */
    @Override
    public void onPostPictureClick(Club club) {
        activity.imagePicker = new TakePictureDialog(activity, 600,
                new PictureUploadListener(this, club));
        activity.imagePicker.showBounce();
    }

    /**
     * Request code 2 sends the edit screen's result to the club branch of onActivityResult.
     */
    @Override
    public void onEditClick(Club club) {
        activity.startActivityForResult(
                new Intent(activity, EditClubActivity.class)
                        .putExtra("club", club),
                2);
    }

    @Override
    public void onPostMessageClick(Club club) {
        new PostTextDialog(activity,
                new MessageTextListener(this, club)).showBounce();
    }
}
