/*
 * Shows one post followed by its comments in a RecyclerView: adapter position 0 is a header whose
 * layout depends on whether the post is a PostFeedText, PostFeedGlucose or PostFeedImage, and
 * positions from 1 on map to comment index position minus one. getItemViewType picks one of four
 * type codes, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * casts the holder and post back by that same code, so the three switches must stay in step. Each
 * header routes like clicks to the shared OnPostActionListener with the post and the holder's
 * current adapter position; the adapter only reads the post and comments and never changes them.
 */
package com.fenbedex.fenbedex.pages.main.social.comments;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.e.g.FeedEntry;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.e.g.PostFeedGlucose;
import com.fenbedex.fenbedex.e.g.PostFeedImage;
import com.fenbedex.fenbedex.e.g.PostFeedText;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.monogram.MonogramBuilder;

import java.util.ArrayList;

public class PostFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Variables

	private Post post;
	/**
	 * Held by reference as passed in; the activity appends replies to this same list and then
	 * notifies the adapter, which is how new comments appear without building a new adapter.
	 */
	private ArrayList<FeedEntry> comments;

	// Listeners

	private OnPostActionListener listener;

	/**
	 * listener may be null; every like click handler checks it before calling.
	 */
	public PostFeedAdapter(Post post, ArrayList<FeedEntry> comments, OnPostActionListener listener) {
		this.post = post;
		this.comments = comments;
		this.listener = listener;
	}

	/**
	 * Glide loads the avatar into the recycled ImageView, replacing whatever image the holder
	 * showed for an earlier comment.
	 */
	private void bindComment(CommentViewHolder holder, FeedEntry comment) {
		Glide.with(holder.itemView.getContext()).load(comment.getUser().getPictureUrl()).into(holder.userImage);

		// Fall back to a name built from the user's details when no nickname is set
		String userName = comment.getUser().getNickname();
		// getNickname() is dereferenced directly, so it must not be null; only an empty string
		// triggers the fallback.
		if (userName.isEmpty()) {
			userName = MonogramBuilder.buildMonogram(comment.getUser().getLastName(), comment.getUser().getFirstName(), comment.getUser().getId());
		}
		holder.userNameLabel.setText(userName);
		holder.commentLabel.setText(comment.getText());
		// Linkify runs after setText because it scans the text already in the view, turning web
		// URLs in the comment into clickable links.
		Linkify.addLinks(holder.commentLabel, Linkify.WEB_URLS);
	}

	private void bindTextHeader(TextHeaderViewHolder holder, final PostFeedText post) {
		holder.messageLabel.setText(post.getMessage());
		Linkify.addLinks(holder.messageLabel, Linkify.WEB_URLS);

		// The selected state comes from isVisible() and the like button's number from
		// getComments(); the activity's like handler flips and adjusts exactly these two fields
		// before rebinding.
		holder.likeButton.setSelected(post.isVisible());
		holder.likeButton.setText(post.getComments() + "");
		// A new listener is set on every bind, replacing the one from this recycled holder's
		// previous binding; the position is read at click time through getAdapterPosition so it is
		// where the holder sits then.
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLikeClick(post, holder.getAdapterPosition());
				}
			}
		});

		// The comments button count comes from getLikes(); above 1 selects R.string.comments,
		// otherwise R.string.comment_1, so 0 and 1 both use comment_1, while 3 gives "3 " followed
		// by the comments text.
		String commentText = App.getInstance().getContext().getString(post.getLikes() > 1 ? R.string.comments : R.string.comment_1);
		holder.commentsButton.setText(post.getLikes() + " " + commentText);
	}

	private void bindImageHeader(ImageHeaderViewHolder holder, final PostFeedImage post) {
		Glide.with(holder.itemView.getContext()).load(post.getImageUrl()).into(holder.image);

		// A null or empty message hides label and gradient with INVISIBLE, which keeps their
		// layout space; both branches set visibility because a recycled holder may still carry the
		// other state.
		if (post.getMessage() == null || post.getMessage().isEmpty()) {
			holder.messageLabel.setVisibility(View.INVISIBLE);
			holder.gradientView.setVisibility(View.INVISIBLE);
		} else {
			holder.messageLabel.setVisibility(View.VISIBLE);
			holder.gradientView.setVisibility(View.VISIBLE);
			holder.messageLabel.setText(post.getMessage());
		}

		holder.likeButton.setSelected(post.isVisible());
		holder.likeButton.setText(post.getComments() + "");
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLikeClick(post, holder.getAdapterPosition());
				}
			}
		});

		String commentText = App.getInstance().getContext().getString(post.getLikes() > 1 ? R.string.comments : R.string.comment_1);
		holder.commentsButton.setText(post.getLikes() + " " + commentText);
	}

	private void bindGlucoseHeader(GlucoseHeaderViewHolder holder, final PostFeedGlucose post) {
		holder.valueLabel.setText(AppUtils.formatGlucose(post.getValue()));
		// The unit text is read from the primary profile's blood glucose unit at bind time rather
		// than from the post.
		holder.unitsLabel.setText(AppState.getInstance().getPrimaryConfig().getProfile().getBloodGlucoseUnit().toString());

		holder.likeButton.setSelected(post.isVisible());
		holder.likeButton.setText(post.getComments() + "");
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLikeClick(post, holder.getAdapterPosition());
				}
			}
		});

		String commentText = App.getInstance().getContext().getString(post.getLikes() > 1 ? R.string.comments : R.string.comment_1);
		holder.commentsButton.setText(post.getLikes() + " " + commentText);
	}

	@Override
	public int getItemCount() {
		// One extra row for the header, so an empty comment list still yields a single row.
		return comments.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be a header; the codes 0, 1, 2 and 3 returned here are the ones
		// onCreateViewHolder and onBindViewHolder switch on.
		if (position == 0) {
			// Header
			if (post instanceof PostFeedText) {
				return 0;
			} else if (post instanceof PostFeedGlucose) {
				return 1;
			} else if (post instanceof PostFeedImage) {
				return 2;
			}
		}
		return 3;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Switching on the holder's own type keeps each cast matched to the holder that
		// onCreateViewHolder built for that code.
		switch (holder.getItemViewType()) {
			case 0:
				bindTextHeader((TextHeaderViewHolder) holder, (PostFeedText) post);
				break;
			case 1:
				bindGlucoseHeader((GlucoseHeaderViewHolder) holder, (PostFeedGlucose) post);
				break;
			case 2:
				bindImageHeader((ImageHeaderViewHolder) holder, (PostFeedImage) post);
				break;
			case 3:
				// Subtracts one for the header row: position 3 binds comments.get(2).
				bindComment((CommentViewHolder) holder, comments.get(position - 1));
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				return new TextHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_feed_text_header, parent, false));
			case 1:
				return new GlucoseHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_feed_glucose_header, parent, false));
			case 2:
				return new ImageHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_feed_image_header, parent, false));

			case 3:
			// Any type code not listed also gets the comment layout.
			default:
				return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_feed_comment, parent, false));
		}
	}

	/**
	 * Each holder looks up its views once at creation so binding only sets values.
	 */
	protected class TextHeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView messageLabel;
		private TextView likeButton;
		private TextView commentsButton;

		public TextHeaderViewHolder(View itemView) {
			super(itemView);

			this.messageLabel = (TextView) itemView.findViewById(R.id.labelMessage);
			this.likeButton = (TextView) itemView.findViewById(R.id.btnLike);
			this.commentsButton = (TextView) itemView.findViewById(R.id.btnComments);
		}
	}

	protected class GlucoseHeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView valueLabel;
		private TextView unitsLabel;
		private TextView likeButton;
		private TextView commentsButton;

		public GlucoseHeaderViewHolder(View itemView) {
			super(itemView);

			this.valueLabel = (TextView) itemView.findViewById(R.id.valueGlucose);
			this.unitsLabel = (TextView) itemView.findViewById(R.id.unitsGlucose);
			this.likeButton = (TextView) itemView.findViewById(R.id.btnLike);
			this.commentsButton = (TextView) itemView.findViewById(R.id.btnComments);
		}
	}

	protected class ImageHeaderViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private TextView messageLabel;
		private View gradientView;
		private TextView likeButton;
		private TextView commentsButton;

		public ImageHeaderViewHolder(View itemView) {
			super(itemView);

			this.image = (ImageView) itemView.findViewById(R.id.image);
			this.messageLabel = (TextView) itemView.findViewById(R.id.labelMessage);
			this.gradientView = itemView.findViewById(R.id.gradientView);
			this.likeButton = (TextView) itemView.findViewById(R.id.btnLike);
			this.commentsButton = (TextView) itemView.findViewById(R.id.btnComments);
		}
	}

	protected class CommentViewHolder extends RecyclerView.ViewHolder {
		private ImageView userImage;
		private TextView userNameLabel;
		private TextView commentLabel;

		public CommentViewHolder(View itemView) {
			super(itemView);

			this.userImage = (ImageView) itemView.findViewById(R.id.imageUser);
			this.userNameLabel = (TextView) itemView.findViewById(R.id.labelUserName);
			this.commentLabel = (TextView) itemView.findViewById(R.id.labelComment);
		}
	}

	/**
	 * Implemented by the activity; position is the adapter position of the clicked header,
	 * normally 0.
	 */
	public interface OnPostActionListener {
		void onLikeClick(Post post, int position);
	}
}
