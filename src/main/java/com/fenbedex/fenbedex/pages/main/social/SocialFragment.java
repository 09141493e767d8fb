/*
 * Runs the social feed screen, which loads posts, shows them through PostFeedAdapter, and lets the
 * user create, like, report, delete and comment on posts. Every onResume calls loadPosts, which
 * hides the content and starts GetPostsRequest. Its success path, showPosts, stores the list in
 * the posts field and installs a new adapter whose listener sends each action to a server request.
 * Local state and the adapter change only in the request's success callback. New posts of all
 * three kinds end in insertPost, which puts them at the head of that same list, so it needs
 * showPosts to have run first. Analytics events are sent for screen display, new posts and post
 * actions.
 */
package com.fenbedex.fenbedex.pages.main.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.common.Action;
import com.fenbedex.fenbedex.dialog.MultipleChoiceDialog;
import com.fenbedex.fenbedex.dialog.PostGlucoseDialog;
import com.fenbedex.fenbedex.dialog.PostImageDialog;
import com.fenbedex.fenbedex.dialog.PostTextDialog;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.api.request.AddPostRequest;
import com.fenbedex.fenbedex.api.request.DeletePostRequest;
import com.fenbedex.fenbedex.api.request.GetCommentsRequest;
import com.fenbedex.fenbedex.api.request.GetPostsRequest;
import com.fenbedex.fenbedex.api.request.LikePostRequest;
import com.fenbedex.fenbedex.api.request.ReportPostRequest;
import com.fenbedex.fenbedex.api.request.UnlikePostRequest;
import com.fenbedex.fenbedex.e.g.FeedEntry;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.main.account.friends.AccountFriendsActivity;
import com.fenbedex.fenbedex.pages.main.social.comments.PostFeedDetailsActivity;
import com.fenbedex.fenbedex.pages.main.social.map.SocialMapsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends Fragment {
    /**
     * Top-bar and compose buttons. Each one is wired in onCreateView to a method reference on this
     * fragment.
     */
    private ImageView addFriendButton,
            mapButton,
            postGlucoseButton,
            postPictureButton,
            postMessageButton;

    private RecyclerView recyclerView;
    private LinearLayout menusContainer;
    private ProgressBar loader;
    private TextView emptyLabel;
    private LinearLayout errorContainer;
    private TextView retryButton;

    /**
     * Kept as a field so that onActivityResult can pass results back to the picker it opened.
     */
    private TakePictureDialog imagePicker;

    /**
     * Null until the first successful load. showPosts replaces it with each new result, and the
     * adapter holds the same list object.
     */
    private ArrayList<Post> posts = null;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Counts the screen as shown only when it becomes visible after being hidden, as happens
        // when the host toggles fragments with hide and show.
        if (!hidden) {
            AnalyticsManager.getInstance().trackEvent("socialScreen:show");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        addFriendButton = view.findViewById(R.id.btnAddFriend);
        addFriendButton.setOnClickListener(this::openAddFriend);

        mapButton = view.findViewById(R.id.btnMap);
        mapButton.setOnClickListener(this::openMap);

        postGlucoseButton = view.findViewById(R.id.btnPostGlucose);
        postGlucoseButton.setOnClickListener(this::onPostGlucoseClick);

        postPictureButton = view.findViewById(R.id.btnPostPicture);
        postPictureButton.setOnClickListener(this::openPicturePicker);

        postMessageButton = view.findViewById(R.id.btnPostMessage);
        postMessageButton.setOnClickListener(this::openMessageComposer);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        menusContainer = view.findViewById(R.id.menusContainer);
        loader = view.findViewById(R.id.loader);
        emptyLabel = view.findViewById(R.id.labelEmpty);
        errorContainer = view.findViewById(R.id.errorContainer);

        retryButton = view.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this::onRetryClick);

        return view;
    }

    private void insertPost(Post post) {
        // Inserting at index 0 and then scrolling to 0 makes the user's new post appear at the top
        // of the feed. The empty label is hidden because the list now has at least one item.
        posts.add(0, post);
        recyclerView.getAdapter().notifyItemInserted(0);
        emptyLabel.setVisibility(View.GONE);
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the feed every time the fragment resumes, including when returning from the
        // details, friends or map screens.
        loadPosts();
    }

    public void loadPosts() {
        // Shows only the loader while the request runs. The list, the menus and the empty and
        // error views stay hidden until one of the two callbacks runs.
        loader.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);

        recyclerView.setVisibility(View.GONE);
        menusContainer.setVisibility(View.GONE);

        new GetPostsRequest(this::showPosts, this::showError).start(false);
    }

    private void showPosts(ArrayList<Post> posts) {
        this.posts = posts;

        loader.setVisibility(View.GONE);
        menusContainer.setVisibility(View.VISIBLE);

        if (posts.isEmpty())
            emptyLabel.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.VISIBLE);
        // Builds a new adapter for each load. Passing false to swapAdapter lets RecyclerView keep
        // the existing row views for reuse instead of discarding them.
        recyclerView.swapAdapter(new PostFeedAdapter(posts, new PostFeedAdapter.PostFeedListener() {
            // Runs only after the server confirms the delete. It removes the post by identity from
            // the list passed in, which is the same list the adapter shows, and notifies that
            // index. It shows the empty label when the last post is gone.
            private void deletePost(Post post, ArrayList<Post> posts) {
                trackPostAction("del", post.getOrder());

                int index = posts.indexOf(post);
                posts.remove(index);
                recyclerView.getAdapter().notifyItemRemoved(index);

                if (posts.size() == 0)
                    emptyLabel.setVisibility(View.VISIBLE);

            }

            private void confirmDelete(Post post, ArrayList<Post> posts, View view) {
                // The row is removed only in the success callback. A failed request leaves the
                // list unchanged and shows the generic error dialog.
                new DeletePostRequest(post.getOrder(),
                        () -> deletePost(post, posts),
                        error -> DialogManager.obtainInstance().showError()).start();
            }

            // Runs after the server accepts the report, and only tells the user their report was
            // received.
            private void reportPost(Post post) {
                trackPostAction("report", post.getOrder());

                String title = getString(R.string.information);
                String message = getString(R.string.thank_you_for_your_report);
                DialogManager.obtainInstance().showMessage(title, message);
            }

            private void confirmReport(Post post, View view) {
                new ReportPostRequest(post.getOrder(), () ->
                        reportPost(post), error ->
                        DialogManager.obtainInstance().showError()).start();
            }

            // Opens the details screen only once the comments have been fetched, passing both the
            // post and its comments as extras.
            private void replyToPost(Post post, ArrayList<FeedEntry> comments) {
                trackPostAction("reply", post.getOrder());
                startActivity(new Intent(getActivity(), PostFeedDetailsActivity.class).putExtra("post", post).putExtra("comments", comments));
            }

            // Changes the post locally only after the server accepts the like. It marks the post
            // with setVisible(true), raises the count shown on the like button by one, then
            // rebinds that row. For example, a count of 4 becomes 5.
            private void likePost(Post post, int position) {
                trackPostAction("like", post.getOrder());

                post.setVisible(true);
                post.setComments(post.getComments() + 1);
                recyclerView.getAdapter().notifyItemChanged(position);
            }

            // Does the opposite of likePost. A count of 5 becomes 4, and setVisible(false) clears
            // the selected state.
            private void unlikePost(Post post, int position) {
                trackPostAction("unlike", post.getOrder());

                post.setVisible(false);
                post.setComments(post.getComments() - 1);
                recyclerView.getAdapter().notifyItemChanged(position);
            }

            private void showDeleteConfirmation(final Post post, final ArrayList<Post> posts, View view) {
                String title = getString(R.string.confirmation);
                String message = getString(R.string.do_you_really_want_to_delete_your_post);
                String positive = getString(R.string.delete);
                String negative = getString(R.string.cancel);
                // The cancel button gets a null action. Only the delete button leads to the server
                // request.
                DialogManager.obtainInstance().showTwoButtonDialog(title, message,
                        positive, (v) -> confirmDelete(post, posts, v),
                        negative, null);
            }

            private void showReportConfirmation(final Post post, View view) {
                String title = getString(R.string.confirmation);
                String message = getString(R.string.have_you_detected_something_wrong_with_this_post);
                String positive = getString(R.string.yes_report);
                String negative = getString(R.string.cancel);
                DialogManager.obtainInstance().showTwoButtonDialog(title, message,
                        positive, (v) -> confirmReport(post, v),
                        negative, null);
            }

            @Override
            public void onLikeClick(Post post, int position) {
                // isVisible decides which request is sent, so a selected like button sends an
                // unlike. The position captured at the click is the one rebound when the response
                // arrives.
                if (post.isVisible()) {
                    new UnlikePostRequest(post.getOrder(),
                            () -> unlikePost(post, position),
                            error -> DialogManager.obtainInstance().showError()).start();

                } else {
                    new LikePostRequest(post.getOrder(),
                            () -> likePost(post, position),
                            error -> DialogManager.obtainInstance().showError()).start();
                }
            }

            @Override
            public void onMoreClick(Post post, int position) {
                ArrayList<Action> actions = new ArrayList<>();

                // Only the author of the post may delete it
                if (post.getContent().getId() == AppState.getInstance().getPrimaryConfig().getUserProfile().getUserId()) {
                    // The delete action is added only when the post content's id equals the
                    // signed-in user's id, and it is marked destructive. The report action below
                    // is added in every case.
                    actions.add(new Action(getString(R.string.delete),
                            Action.ActionType.DESTRUCTIVE, view -> showDeleteConfirmation(post, posts, view)));
                }

                actions.add(new Action(getString(R.string.report), view -> showReportConfirmation(post, view)));

                // requireNonNull throws if the fragment is no longer attached to an activity when
                // the button is tapped.
                new MultipleChoiceDialog(Objects.requireNonNull(getActivity()), actions).show();
            }

            @Override
            public void onCommentsClick(Post post, int position) {
                // Fetches the comments before navigating, so the details screen opens with the
                // comment list already loaded. On failure it shows the error dialog and stays on
                // the feed.
                new GetCommentsRequest(post.getOrder(), (comments) -> replyToPost(post, comments), error ->
                        DialogManager.obtainInstance().showError()).start();
            }
        }), false);
    }

    private void showError(String error) {
        // Moves to the main looper before changing views, so the error callback may arrive on any
        // thread. The error text is not shown to the user.
        new Handler(Looper.getMainLooper()).post(this::showContent);
    }

    /**
     * Replaces the loader with the error container and its retry button. The list and the menus
     * stay hidden, as loadPosts left them.
     */
    private void showContent() {
        loader.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    private void onRetryClick(View view) {
        loadPosts();
    }

    private void onPostGlucoseClick(View view) {
        // Records are read in list order. The loop below stops at the first record older than the
        // window, so it relies on the newest records coming first.
        ArrayList<DiabRecord> profile = AppState.getInstance().getProfiles();

        // today is set to the last millisecond of the current day. It does not take part in the
        // scan below.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        today.set(Calendar.MILLISECOND, 999);

        // The window starts at midnight seven days before today. With the current day, that spans
        // up to eight calendar days.
        Calendar sevenDaysAgo = Calendar.getInstance();
        sevenDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        sevenDaysAgo.set(Calendar.MINUTE, 0);
        sevenDaysAgo.set(Calendar.SECOND, 0);
        sevenDaysAgo.set(Calendar.MILLISECOND, 0);
        sevenDaysAgo.add(Calendar.DAY_OF_YEAR, -7);

        Calendar cursor = null;
        int daysIndex = -1;

        // Per-day sums and counts of glucose values over the last seven days
        List<Float> sums = new ArrayList<>();
        List<Float> counts = new ArrayList<>();

        for (DiabRecord record : profile) {
            Calendar curDate = Calendar.getInstance();
            curDate.setTime(record.getDate());

            // Stops at the first record dated before the window start, so no later element of the
            // list is read.
            if (sevenDaysAgo.after(curDate))
                break;

            // Skips records with no measurement and records whose value is 0, so that they do not
            // pull the average down.
            if (record.getMeasurement() == null || record.getMeasurement().getValue() == 0)
                continue;

            // Records whose measurement source has code 85 are left out of the average.
            if (record.getMeasurement().getSource() != null &&
                    record.getMeasurement().getSource().getCode() == 85) {
                continue;
            }

            // Opens a new day bucket whenever the day of year changes from the previous counted
            // record. Records from the same day must therefore be adjacent in the list to share
            // one bucket.
            if (cursor == null || cursor.get(Calendar.DAY_OF_YEAR) != curDate.get(Calendar.DAY_OF_YEAR)) {
                cursor = curDate;
                daysIndex++;
            }

            float curVal = record.getMeasurement().getValue();
            // daysIndex starts at -1, so the first counted record makes it 0 and creates bucket 0.
            // A bucket is appended only when daysIndex points past the end of the lists; otherwise
            // the value is added to the current bucket.
            if (sums.size() < daysIndex + 1) {
                sums.add(curVal);
                counts.add(1.0f);
            } else {
                sums.set(daysIndex, sums.get(daysIndex) + curVal);
                counts.set(daysIndex, counts.get(daysIndex) + 1f);
            }
        }

        // With no usable readings in the window, the user gets an explanation and no dialog to
        // post is opened.
        if (counts.size() == 0) {
            String title = getString(R.string.oooooops);
            String message = getString(R.string.you_do_not_have_enough_data_to_share_at_this_moment);
            DialogManager.obtainInstance().showMessage(title, message);
            return;
        }


        // Averages each day's mean. For example, readings of 100 and 120 on one day and 90 on
        // another give sums [220, 90] and counts [2, 1]. The day means are 110 and 90, so the
        // average is 100, and Math.round gives 100 as the dialog's starting value.
        float average = averageRatio(sums, counts);
        new PostGlucoseDialog(getActivity(), Math.round(average), this::postGlucose).show();
    }

    private void postGlucose(float value) {
        // The value chosen in PostGlucoseDialog is sent as a new glucose post. Only a successful
        // response reaches onGlucosePosted.
        new AddPostRequest(value, this::onGlucosePosted, error -> DialogManager.obtainInstance().showError()).start();
    }

    private void onGlucosePosted(Post post) {
        trackNewPost("glucose", post.getOrder());
        insertPost(post);
    }

    private void openPicturePicker(View view) {
        // The picker receives this fragment so that its activity results come back through
        // onActivityResult below.
        imagePicker = new TakePictureDialog(this, 2000, this::pickPicture);
        imagePicker.show();
    }

    private void pickPicture(String path) {
        // The path chosen in the picker is passed to a dialog where the user can add a description
        // before posting.
        new PostImageDialog(getActivity(), path, this::postPicture).show();
    }

    private void postPicture(String path, String description) {
        // Sends the description and the image path together. Success inserts the returned post at
        // the top of the feed.
        new AddPostRequest(description, path, this::onPicturePosted, error -> DialogManager.obtainInstance().showError()).start();
    }

    private void onPicturePosted(Post post) {
        trackNewPost("picture", post.getOrder());
        insertPost(post);
    }

    private void openMessageComposer(View view) {
        new PostTextDialog(getActivity(), this::postMessage).show();
    }

    private void postMessage(String message) {
        // Unlike the glucose and picture paths, this one uses an anonymous AddPostCallback, but it
        // follows the same steps: track the event, then insert the post.
        new AddPostRequest(message, new AddPostRequest.AddPostCallback() {
            @Override
            public void onPostAdded(Post post) {
                trackNewPost("message", post.getOrder());
                insertPost(post);
            }
        }, error -> DialogManager.obtainInstance().showError()).start();
    }

    private void openAddFriend(View view) {
        startActivity(new Intent(getActivity(), AccountFriendsActivity.class));
    }

    private void openMap(View view) {
        startActivity(new Intent(getActivity(), SocialMapsActivity.class));
    }

    // Mean of the per-day averages (values[i] / count[i])
    public float averageRatio(List<Float> values, List<Float> count) {
        if (values.size() == 0)
            return 0;

        float sum = 0;
        for (int i=0;i<values.size();i++) {
            sum += (float) values.get(i) / (float) count.get(i);
        }

        return sum / values.size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Let the picture picker consume its own results first
        if (imagePicker != null && imagePicker.onActivityResult(requestCode, resultCode, data))
            return;

        // Results the picker did not claim go to the default Fragment handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends an event named from the action, for example "socialScreen:like:post", with the post's
     * order as its id. A JSONException is caught and ignored, so the event is dropped and the
     * calling action still goes ahead.
     */
    private void trackPostAction(String action, int order) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", order);

            AnalyticsManager.getInstance().sendEvent("socialScreen:" + action + ":post", payload);
        } catch (JSONException e) {

        }
    }

    /**
     * Sends events such as "socialScreen:new:glucose", carrying the new post's order as its id. A
     * JSON failure is swallowed here as well.
     */
    private void trackNewPost(String type, int order) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", order);

            AnalyticsManager.getInstance().sendEvent("socialScreen:new:" + type, payload);
        } catch (JSONException e) {

        }
    }
}
