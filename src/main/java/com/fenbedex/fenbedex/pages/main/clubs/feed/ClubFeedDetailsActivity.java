/*
 * Shows one club's feed: a RecyclerView whose first row is the club header and whose later rows
 * are the posts from the starting Intent, plus a join button and a back button. Taps in the rows
 * go to FeedActions, which starts requests, dialogs and child screens. Their callback classes
 * reach back into this activity to log events, edit the posts list and notify the adapter,
 * offsetting list indexes by one for the header. Results from the comments screen (request code 1)
 * and the edit screen (request code 2) come back through onActivityResult. They update or remove a
 * post, rebind the club or close the screen.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.JoinClubRequest;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubFeedDetailsActivity extends BaseActivity {

    private Club club;
    /**
     * Posts in display order, where list index i is adapter position i + 1. It is package-private
     * so the callback classes can change it and then notify the adapter.
     */
    ArrayList<Post> posts;
    RecyclerView recyclerView;
    private TextView joinButton;

    /**
     * Set by FeedActions.onPostPictureClick and kept here so onActivityResult can offer the
     * picture dialog each result first.
     */
    TakePictureDialog imagePicker;

    /**
     * Sends an analytics event named "clubMainScreen:<action>:post" with the post id. For example,
     * ("like", 42) sends "clubMainScreen:like:post" with {"id":42}. A JSONException is swallowed,
     * so the event is simply skipped.
     */
    void logPostAction(String action, int id) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", id);
            AnalyticsManager.getInstance().sendEvent(
                    "clubMainScreen:" + action + ":post", params);
        } catch (JSONException ex) {

        }
    }

    /**
     * Same pattern for newly created posts: ("picture", 7) sends "clubMainScreen:new:picture" with
     * {"id":7}.
     */
    void logNewPostAction(String type, int id) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", id);
            AnalyticsManager.getInstance().sendEvent(
                    "clubMainScreen:new:" + type, params);
        } catch (JSONException ex) {

        }
    }

    void prependPost(Post post) {
        posts.add(0, post);
        // Adapter position 0 is the club header, so posts start at 1
        recyclerView.getAdapter().notifyItemInserted(1);
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    /**
     * Installs a fresh ClubFeedAdapter for the club and the current posts. Passing false to
     * swapAdapter leaves the existing views in place rather than recycling them all. It runs at
     * startup and again when the edit screen returns a changed club. The join button is hidden
     * once the club is joined.
     */
    private void bindClub(Club c) {
        club = c;
        recyclerView.swapAdapter(new ClubFeedAdapter(c, posts, new FeedActions(this)), false);
        joinButton.setVisibility(c.isAlreadyJoined() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        AnalyticsManager.getInstance().trackEvent("clubMainScreen:show");
        setContentView(R.layout.activity_club_feed_details);

        club = (Club) getIntent().getSerializableExtra("club");
        posts = (ArrayList<Post>) getIntent().getSerializableExtra("posts");

        recyclerView = findViewById(R.id.recyclerView);
        // Change animations are turned off so that notifyItemChanged, used for likes, joins and
        // edits, redraws a row in place instead of cross-fading it.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        joinButton = findViewById(R.id.btnJoin);
        // The button is disabled at once so repeated taps cannot send several join requests; only
        // the error path enables it again.
        joinButton.setOnClickListener((view) -> {
            joinButton.setEnabled(false);
            new JoinClubRequest(club.getId(), new JoinClubRequest.JoinClubCallback() {
                @Override
                public void onClubJoined() {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("id", club.getId());
                        AnalyticsManager.getInstance().sendEvent(
                                "clubMainScreen:join:club", params);
                    } catch (JSONException ex) {

                    }

                    // Stays disabled on success so the button can't start a second join while it
                    // slides away.
                    joinButton.setEnabled(false);
                    // Updates the local club so the header shows the new member count without a
                    // reload.
                    club.setNbrMembers(club.getNbrMembers() + 1);
                    AppState.getInstance().getLogs().add(club);

                    // Slides the join button out below the screen
                    Animation anim = new Animation() {
                        // Read once when the animation is built, so the button's height at that
                        // moment sets how far it slides. For example, a 150 px button ends at
                        // bottomMargin -150 and sits at -60 when interpolatedTime is 0.4.
                        private int hiddenMargin = -joinButton.getHeight();

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams saveFabLayoutParams = (RelativeLayout.LayoutParams)
                                    joinButton.getLayoutParams();
                            saveFabLayoutParams.bottomMargin = (int) (hiddenMargin * interpolatedTime);
                            joinButton.setLayoutParams(saveFabLayoutParams);
                        }
                    };

                    anim.setDuration(300);
                    joinButton.startAnimation(anim);

                    club.setAlreadyJoined(true);
                    recyclerView.getAdapter()
                            .notifyItemChanged(0);
                }
            }, new WebservicesManager.ErrorListener() {
                @Override
                public void onError(String error) {
                    joinButton.setEnabled(true);
                    DialogManager.obtainInstance().showError();
                }
            }).execute();
        });

        findViewById(R.id.btnBack).setOnClickListener(view -> onBackPressed());
        bindClub(club);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture dialog sees every result first and returns true for the ones it consumes.
        if (imagePicker != null && imagePicker.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Request code 1 is the comments screen opened by FeedActions.openComments, which returns
        // the post and an action extra.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (!data.hasExtra("post")) {
                    return;
                }

                Post post = (Post) data.getSerializableExtra("post");
                int pos = -1;

                // Matches by id, since the returned object need not be the instance held in the
                // list.
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getId() == post.getId()) {
                        pos = i;
                        break;
                    }
                }

                if (pos == -1) {
                    return;
                }

                // The adapter row is pos + 1 because of the header, so the first post (index 0) is
                // row 1.
                if ("deleted".equals(data.getStringExtra("action"))) {
                    posts.remove(pos);
                    recyclerView.getAdapter()
                            .notifyItemRemoved(pos + 1);
                } else {
                    posts.set(pos, post);
                    recyclerView.getAdapter()
                            .notifyItemChanged(pos + 1);
                }
            }

            return;
        }

        // Request code 2 is the edit screen from FeedActions.onEditClick. A deleted club closes
        // this screen; otherwise the returned club is shown through a new adapter.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if ("deleted".equals(data.getStringExtra("action"))) {
                    finish();
                } else {
                    Club club = (Club) data.getSerializableExtra("club");
                    bindClub(club);
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
