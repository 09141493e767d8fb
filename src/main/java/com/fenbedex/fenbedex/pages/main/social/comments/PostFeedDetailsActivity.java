/*
 * Screen that shows one post with its comments, taking both from serializable Intent extras and
 * handing the same Post object and comment list to PostFeedAdapter. Delete (offered only when the
 * post's content id equals the current profile's user id), report, like or unlike, and reply each
 * send a request and act only in its success callback; a failure just shows an error dialog. Like,
 * unlike and reply mutate the shared post or list, notify the adapter and call setResult with the
 * updated post under "post", while delete adds "action" = "deleted" and finishes. Because each
 * setResult replaces the previous one, the caller receives the state after the last successful
 * action.
 */
package com.fenbedex.fenbedex.pages.main.social.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.common.Action;
import com.fenbedex.fenbedex.dialog.MultipleChoiceDialog;
import com.fenbedex.fenbedex.e.g.FeedEntry;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.api.request.CommentPostRequest;
import com.fenbedex.fenbedex.api.request.DeletePostRequest;
import com.fenbedex.fenbedex.api.request.LikePostRequest;
import com.fenbedex.fenbedex.api.request.ReportPostRequest;
import com.fenbedex.fenbedex.api.request.UnlikePostRequest;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFeedDetailsActivity extends BaseActivity {

	// Variables

	private Post post;
	/**
	 * Same list instance the adapter reads; replies are appended here before notifying it.
	 */
	private ArrayList<FeedEntry> comments;

	// Interface

	private TextView titleLabel;
	private ImageView moreButton;
	private RecyclerView commentsList;
	private EditText messageInput;
	private ImageView sendButton;
	private TextView emptyLabel;

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);

		setContentView(R.layout.activity_postfeed_details);

		// Logged on every setupContent call, before the extras are read.
		AnalyticsManager.getInstance().trackEvent("postDetialScreen:show");
		// Both extras must be present: post and its content are dereferenced at once for the
		// title, and comments for the empty label.
		post = (Post) getIntent().getSerializableExtra("post");
		comments = (ArrayList<FeedEntry>) getIntent().getSerializableExtra("comments");

		titleLabel = (TextView) findViewById(R.id.tvTitle);
		// The post content's name, upper-cased, is formatted into R.string.s_post for the title.
		String titleLabelText = String.format(getResources().getString(R.string.s_post), post.getContent().getName().toUpperCase());
		titleLabel.setText(titleLabelText);

		moreButton = (ImageView) findViewById(R.id.btnMore);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The action list is rebuilt on each tap, so the delete entry reflects the current
				// profile at that moment.
				final ArrayList<Action> actions = new ArrayList<>();

				if (post.getContent().getId() == AppState.getInstance().getPrimaryConfig().getProfile().getUserId()) {
					String deleteText = getString(R.string.delete);
					actions.add(new Action(deleteText, Action.ActionType.DESTRUCTIVE, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String title = getString(R.string.confirmation);
							String subtitle = getString(R.string.do_you_really_want_to_delete_your_post);

							String okText = getString(R.string.delete);
							String cancelText = getString(R.string.cancel);
							DialogManager.obtainInstance().showTwoButtonDialog(title, subtitle, okText, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// post.getOrder() is the identifier sent with every request on
									// this screen and logged as the analytics id.
									DeletePostRequest request = new DeletePostRequest(post.getOrder(), new DeletePostRequest.DeletePostCallback() {
										@Override
										public void onComplete() {
											trackAction("del", post.getOrder());

											// On success the caller gets the post plus action
											// "deleted" and the screen closes; on failure only the
											// error dialog appears and the screen stays open.
											PostFeedDetailsActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("post", post).putExtra("action", "deleted"));
											PostFeedDetailsActivity.this.finish();
										}
									}, new WebservicesManager.ErrorListener() {
										@Override
										public void onError(String error) {
											DialogManager.obtainInstance().showError();
										}
									});

									request.execute();
								}
							}, cancelText, null);
						}
					}));
				}

				String reportText = getString(R.string.report);
				actions.add(new Action(reportText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String title = getString(R.string.confirmation);
						String subtitle = getString(R.string.have_you_detected_something_wrong_with_this_post);

						String okText = getString(R.string.yes_report);
						String cancelText = getString(R.string.cancel);
						DialogManager.obtainInstance().showTwoButtonDialog(title, subtitle, okText, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reporting changes no local state; success only logs the event
								// and thanks the user.
								ReportPostRequest request = new ReportPostRequest(post.getOrder(), new ReportPostRequest.ReportPostCallback() {
									@Override
									public void onComplete() {
										trackAction("report", post.getOrder());
										String title = getString(R.string.information);
										String subtitle = getString(R.string.thank_you_for_your_report);
										DialogManager.obtainInstance().showMessage(title, subtitle);
									}
								}, new WebservicesManager.ErrorListener() {
									@Override
									public void onError(String error) {
										DialogManager.obtainInstance().showError();
									}
								});
								request.execute();
							}
						}, cancelText, null);
					}
				}));

				// The dialog lists delete first when it was added, then report.
				new MultipleChoiceDialog(PostFeedDetailsActivity.this, actions).show();
			}
		});

		commentsList = findViewById(R.id.recyclerView);
		// Change animations are turned off on the next line so the notifyItemChanged calls below
		// redraw a row in place instead of cross-fading it.
		commentsList.setLayoutManager(new LinearLayoutManager(this));
		((SimpleItemAnimator) commentsList.getItemAnimator()).setSupportsChangeAnimations(false);

		PostFeedAdapter commentsAdapter = new PostFeedAdapter(post, comments, new PostFeedAdapter.OnPostActionListener() {
			@Override
			public void onLikeClick(final Post post, final int position) {
				// isVisible() serves as the liked flag here: true sends an unlike request, false
				// sends a like request.
				if (post.isVisible()) {
					UnlikePostRequest unlikePostRequest = new UnlikePostRequest(post.getOrder(), new UnlikePostRequest.UnlikePostCallback() {
						@Override
						public void onComplete() {
							trackAction("unlike", post.getOrder());
							// Flag and count change only after the server confirms, then the
							// clicked row is rebound to show them; a count of 4 becomes 3 on
							// unlike, or 5 on like.
							post.setVisible(false);
							post.setComments(post.getComments() - 1);
							commentsList.getAdapter().notifyItemChanged(position);
							// Overwrites any earlier result so the caller always gets the latest
							// post state.
							PostFeedDetailsActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("post", post));
						}
					}, new WebservicesManager.ErrorListener() {
						@Override
						public void onError(String error) {
							DialogManager.obtainInstance().showError();
						}
					});
					unlikePostRequest.execute();
				} else {
					LikePostRequest likePostRequest = new LikePostRequest(post.getOrder(), new LikePostRequest.LikePostCallback() {
						@Override
						public void onComplete() {
							trackAction("like", post.getOrder());
							post.setVisible(true);
							post.setComments(post.getComments() + 1);
							commentsList.getAdapter().notifyItemChanged(position);
							PostFeedDetailsActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("post", post));
						}
					}, new WebservicesManager.ErrorListener() {
						@Override
						public void onError(String error) {
							DialogManager.obtainInstance().showError();
						}
					});
					likePostRequest.execute();
				}
			}
		});
		commentsList.setAdapter(commentsAdapter);

		messageInput = (EditText) findViewById(R.id.editMessage);
		sendButton = (ImageView) findViewById(R.id.btnSendMessage);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Emptiness is judged on the trimmed text, but the untrimmed text is what gets
				// sent.
				if (messageInput.getText().toString().trim().isEmpty()) {
					String title = getString(R.string.oooooops);
					String message = getString(R.string.you_have_to_write_a_message_first);
					DialogManager.obtainInstance().showMessage(title, message);
				} else {
					CommentPostRequest commentPostRequest = new CommentPostRequest(post.getOrder(), messageInput.getText().toString() , new CommentPostRequest.CommentPostCallback() {
						@Override
						public void onCommentAdded(FeedEntry entry) {
							trackAction("reply", post.getOrder());

							// The input is cleared only after the server accepts the reply, so a
							// failed send keeps the typed text.
							messageInput.setText("");
							comments.add(entry);
							// Hidden unconditionally because the list now holds at least one
							// comment.
							emptyLabel.setVisibility(View.GONE);

							// The header occupies position 0, so the new comment sits at comments.size()
							commentsList.getAdapter().notifyItemInserted(comments.size());
							// Scrolls to that same adapter position so the new reply is on screen.
							commentsList.getLayoutManager().scrollToPosition(comments.size());

							// getLikes() is the number the header shows on its comments button, so
							// it is raised by one and row 0 rebound; going from 1 to 2 also
							// switches that label to R.string.comments.
							post.setLikes(post.getLikes() + 1);
							PostFeedDetailsActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("post", post));
							commentsList.getAdapter().notifyItemChanged(0);
						}
					}, new WebservicesManager.ErrorListener() {
						@Override
						public void onError(String error) {
							DialogManager.obtainInstance().showError();
						}
					});
					commentPostRequest.execute();
				}
			}
		});

		// emptyLabel is assigned after the send listener is built, which works because the
		// listener reads it only inside the success callback, after this setup has finished.
		emptyLabel = (TextView) findViewById(R.id.labelEmpty);
		if (comments.size() == 0) {
			emptyLabel.setVisibility(View.VISIBLE);
		} else {
			emptyLabel.setVisibility(View.GONE);
		}

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delegates to onBackPressed so this button behaves like system back and leaves
				// any result already set in place.
				onBackPressed();
			}
		});
	}

	/**
	 * Sends an event named "postDetialScreen:" + eventName + ":post" with the post order under
	 * "id"; "like" with 12 gives "postDetialScreen:like:post" and {"id":12}. If put throws a
	 * JSONException, the event is dropped without notice.
	 */
	private void trackAction(String eventName, int postId) {
		try {
			JSONObject extras = new JSONObject();
			extras.put("id", postId);
			AnalyticsManager.getInstance().sendEvent("postDetialScreen:" + eventName + ":post", extras);
		} catch (JSONException e) { /* Do nothing */ }
	}
}
