/*
 * Shows a feed of social posts in a RecyclerView, with a different row layout for text, glucose
 * and image posts. getItemViewType maps each post's class to 0, 1 or 2, onCreateViewHolder
 * inflates the matching layout for that number, and onBindViewHolder casts the holder and post
 * back using the same number. The three bind methods share the same steps for the author header,
 * the like button and the comments button, and differ only in the body. Clicks go to a
 * PostFeedListener, which receives the post and its current adapter position. The adapter holds
 * the caller's list, so the caller must call the notify methods itself after changing it.
 */
package com.fenbedex.fenbedex.pages.main.social;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.e.g.PostFeedGlucose;
import com.fenbedex.fenbedex.e.g.PostFeedImage;
import com.fenbedex.fenbedex.e.g.PostFeedText;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.monogram.MonogramBuilder;

import java.util.ArrayList;

public class PostFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; every click handler checks it before forwarding, so rows still bind and display
     * when no listener is given.
     */
    private PostFeedListener listener;
    /**
     * The caller's list, held by reference and never copied. Items added or removed from outside
     * only appear after the caller calls the matching notify method.
     */
    private ArrayList<Post> posts;

    public PostFeedAdapter(ArrayList<Post> posts, PostFeedListener listener) {
        this.posts = posts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These numbers must match the ones returned by getItemViewType. A number outside 0 to 2
        // matches no branch.
        if (viewType == 0) {
            return new TextPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_feed_text, parent, false));
        } else if (viewType == 1) {
            return new GlucosePostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_feed_glucose, parent, false));
        } else if (viewType == 2) {
            return new ImagePostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_feed_image, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Branches on the holder's view type rather than on the post's class. This works because
        // RecyclerView only hands over a holder created for the type that getItemViewType reported
        // for this position.
        int type = viewHolder.getItemViewType();
        if (type == 0) {
            TextPostViewHolder holder = (TextPostViewHolder) viewHolder;
            // The cast holds only while the list still contains a PostFeedText at this position,
            // meaning the list has not changed without a notify call since the type was computed.
            PostFeedText post = (PostFeedText) posts.get(position);
            bindTextPost(holder, post);
        } else if (type == 1) {
            GlucosePostViewHolder holder = (GlucosePostViewHolder) viewHolder;
            PostFeedGlucose post = (PostFeedGlucose) posts.get(position);
            bindGlucosePost(holder, post);
        } else if (type == 2) {
            ImagePostViewHolder holder = (ImagePostViewHolder) viewHolder;
            PostFeedImage post = (PostFeedImage) posts.get(position);
            bindImagePost(holder, post);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the instanceof checks decides the type. A post that is an instance of more
        // than one of these classes gets the first matching type.
        Post post = posts.get(position);
        if (post instanceof PostFeedText) {
            return 0;
        } else if (post instanceof PostFeedGlucose) {
            return 1;
        } else if (post instanceof PostFeedImage) {
            return 2;
        }

        // Post classes outside the three known ones get the superclass's default type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    private void bindTextPost(final TextPostViewHolder holder, final PostFeedText post) {
        // Loads the author's avatar from the content's location with Glide. Glide is keyed to the
        // holder's context, so the load belongs to the row's view.
        Glide.with(holder.itemView.getContext()).load(post.getContent().getLocation()).into(holder.avatar);

        String tag = post.getContent().getTag();
        String user = post.getContent().getDescription();

        // Shows the content's tag when it is non-empty. For an empty tag, the label is built by
        // MonogramBuilder.buildMonogram from the content's description, name and id. The tag must
        // not be null, because isEmpty is called on it.
        holder.usernameLabel.setText(tag.isEmpty() ? MonogramBuilder.buildMonogram(user, post.getContent().getName(), post.getContent().getId()) : tag);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reads the position when the click happens instead of capturing the bound
                    // position. A recycled holder, or rows shifted by inserts or deletes, would
                    // otherwise report a stale index.
                    listener.onMoreClick(post, holder.getAdapterPosition());
                }
            }
        });

        holder.messageLabel.setText(post.getText());

        // The selected state comes from isVisible, and the number on the button from getComments.
        // SocialFragment updates both after a like or unlike, then rebinds the row.
        holder.likeButton.setSelected(post.isVisible());
        holder.likeButton.setText("" + post.getComments());
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLikeClick(post, holder.getAdapterPosition());
                }
            }
        });

        // Uses the plural string when getLikes is above 1, and the singular string otherwise,
        // including 0. For example, 3 gives "3 " followed by the plural string, and 1 gives "1 "
        // followed by the singular string.
        String commentsLabel = App.getInstance().getContext().getString(post.getLikes() > 1 ? R.string.comments : R.string.comment_1);
        holder.commentsButton.setText(post.getLikes() + " " + commentsLabel);
        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentsClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    private void bindGlucosePost(final GlucosePostViewHolder holder, final PostFeedGlucose post) {
        Glide.with(holder.itemView.getContext()).load(post.getContent().getLocation()).into(holder.avatar);

        String tag = post.getContent().getTag();
        String user = post.getContent().getDescription();

        holder.usernameLabel.setText(tag.isEmpty() ? MonogramBuilder.buildMonogram(user, post.getContent().getName(), post.getContent().getId()) : tag);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClick(post, holder.getAdapterPosition());
                }
            }
        });

        // The number is formatted by AppUtils.formatGlucose. The unit comes from the current
        // user's profile at bind time, not from the post, so every glucose row shows the viewer's
        // unit.
        holder.glucoseValue.setText(AppUtils.formatGlucose(post.getGlucose()));
        holder.glucoseUnits.setText(AppState.getInstance().getPrimaryConfig().getUserProfile().getBloodGlucoseUnit().toString());

        holder.likeButton.setSelected(post.isVisible());
        holder.likeButton.setText("" + post.getComments());
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLikeClick(post, holder.getAdapterPosition());
                }
            }
        });

        String commentsLabel = App.getInstance().getContext().getString(post.getLikes() > 1 ? R.string.comments : R.string.comment_1);
        holder.commentsButton.setText(post.getLikes() + " " + commentsLabel);
        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentsClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    private void bindImagePost(final ImagePostViewHolder holder, final PostFeedImage post) {
        Glide.with(holder.itemView.getContext()).load(post.getContent().getLocation()).into(holder.avatar);

        String tag = post.getContent().getTag();
        String user = post.getContent().getDescription();

        holder.usernameLabel.setText(tag.isEmpty() ? MonogramBuilder.buildMonogram(user, post.getContent().getName(), post.getContent().getId()) : tag);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClick(post, holder.getAdapterPosition());
                }
            }
        });

        // The post's own picture is loaded separately from the avatar, into the large image view.
        Glide.with(holder.itemView.getContext()).load(post.getImageUrl()).into(holder.postImage);

        // A null or empty text hides both the message and the gradient behind it. INVISIBLE keeps
        // their space in the layout. Both branches set visibility explicitly, because a recycled
        // holder may still carry the state of a previous post.
        if (post.getText() == null || post.getText().isEmpty()) {
            holder.messageLabel.setVisibility(View.INVISIBLE);
            holder.gradientView.setVisibility(View.INVISIBLE);
        } else {
            holder.messageLabel.setVisibility(View.VISIBLE);
            holder.gradientView.setVisibility(View.VISIBLE);
            holder.messageLabel.setText(post.getText());
        }

        holder.likeButton.setSelected(post.isVisible());
        holder.likeButton.setText("" + post.getComments());
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLikeClick(post, holder.getAdapterPosition());
                }
            }
        });

        String commentsLabel = App.getInstance().getContext().getString(post.getLikes() > 1 ? R.string.comments : R.string.comment_1);
        holder.commentsButton.setText(post.getLikes() + " " + commentsLabel);
        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentsClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Looks up the child views once when the holder is created, so each bind only sets values. The
     * text and image holders use the same view ids for the shared header and buttons.
     */
    protected class TextPostViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView usernameLabel;
        private ImageView moreButton;
        private TextView messageLabel;
        private TextView likeButton;
        private TextView commentsButton;

        public TextPostViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageUser);
            usernameLabel = itemView.findViewById(R.id.labelUsername);
            moreButton = itemView.findViewById(R.id.btnMore);
            messageLabel = itemView.findViewById(R.id.labelMessage);
            likeButton = itemView.findViewById(R.id.btnLike);
            commentsButton = itemView.findViewById(R.id.btnComments);
        }
    }

    /**
     * Same header and buttons as the text row, with the message replaced by a glucose value and
     * its unit.
     */
    protected class GlucosePostViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView usernameLabel;
        private ImageView moreButton;
        private TextView glucoseValue;
        private TextView glucoseUnits;
        private TextView likeButton;
        private TextView commentsButton;

        public GlucosePostViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageUser);
            usernameLabel = itemView.findViewById(R.id.labelUsername);
            moreButton = itemView.findViewById(R.id.btnMore);
            glucoseValue = itemView.findViewById(R.id.valueGlucose);
            glucoseUnits = itemView.findViewById(R.id.unitsGlucose);
            likeButton = itemView.findViewById(R.id.btnLike);
            commentsButton = itemView.findViewById(R.id.btnComments);
        }
    }

    /**
     * Adds the post image and the gradient view drawn under the message to the text row's views.
     */
    protected class ImagePostViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView usernameLabel;
        private ImageView postImage;
        private ImageView moreButton;
        private TextView messageLabel;
        private View gradientView;
        private TextView likeButton;
        private TextView commentsButton;

        public ImagePostViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageUser);
            usernameLabel = itemView.findViewById(R.id.labelUsername);
            postImage = itemView.findViewById(R.id.image);
            moreButton = itemView.findViewById(R.id.btnMore);
            messageLabel = itemView.findViewById(R.id.labelMessage);
            gradientView = itemView.findViewById(R.id.gradientView);
            likeButton = itemView.findViewById(R.id.btnLike);
            commentsButton = itemView.findViewById(R.id.btnComments);
        }
    }

    /**
     * Callbacks for the three row buttons. Each receives the post object and its adapter position
     * at the time of the click.
     */
    public interface PostFeedListener {
        void onLikeClick(Post post, int position);
        void onMoreClick(Post post, int position);
        void onCommentsClick(Post post, int position);
    }
}
