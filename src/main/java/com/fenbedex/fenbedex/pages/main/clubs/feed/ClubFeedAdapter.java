/*
 * Drives a RecyclerView that shows a club's profile header followed by its feed of posts. Position
 * 0 is always the header, and every later position p maps to feedItems[p - 1]. getItemViewType
 * picks a row kind from the post's runtime subclass; onCreateViewHolder inflates the matching
 * layout and onBindViewHolder fills it through one bind method per kind. The club and the post
 * list are held by reference, so the caller changes them and then notifies the adapter. Taps are
 * not handled here: each button passes the club, or the post and its current adapter position, to
 * the FeedListener.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.e.g.PostFeedGlucose;
import com.fenbedex.fenbedex.e.g.PostFeedImage;
import com.fenbedex.fenbedex.e.g.PostFeedText;
import com.fenbedex.fenbedex.monogram.MonogramBuilder;

import java.util.ArrayList;

public class ClubFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the three methods must agree on them and the values must stay distinct;
     * HEADER_TYPE being 0 also equals the base adapter's default view type.
     */
    private final static int HEADER_TYPE = 0;
    private final static int POST_FEED_TEXT_TYPE = 1;
    private final static int POST_FEED_GLUCOSE_TYPE = 2;
    private final static int POST_FEED_IMAGE_TYPE = 3;
    private Club club;
    /**
     * Posts in display order. The list is kept as given, so a change the caller makes appears only
     * after a notify call, and that call must use list index + 1 because of the header row.
     */
    private ArrayList<Post> feedItems;
    /**
     * Post buttons check this for null before calling it, but header buttons call it directly, so
     * it must be non-null whenever a header button can be tapped.
     */
    private FeedListener listener;

    public ClubFeedAdapter(Club club, ArrayList<Post> feedItems, FeedListener listener) {
        this.club = club;
        this.feedItems = feedItems;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty feed still gives a count of 1 and shows the
        // header alone; three posts give 4.
        return feedItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }
        // Shift by one to skip the header: position 1 reads feedItems[0]. A Post that matches none
        // of the three subclasses gets the base adapter's default of 0, which is HEADER_TYPE, so
        // it is inflated and bound as a club header.
        Post feed = feedItems.get(position - 1);
        if (feed instanceof PostFeedText) {
            return POST_FEED_TEXT_TYPE;
        } else if (feed instanceof PostFeedGlucose) {
            return POST_FEED_GLUCOSE_TYPE;
        } else if (feed instanceof PostFeedImage) {
            return POST_FEED_IMAGE_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switching on the holder's own view type guarantees each cast matches the holder that
        // onCreateViewHolder built; each post case again subtracts one from position to skip the
        // header.
        switch (holder.getItemViewType()) {
            case HEADER_TYPE: {
                bindClubHeader((ClubHeaderHolder) holder);
                break;
            }
            case POST_FEED_TEXT_TYPE: {
                bindTextPost((TextPostHolder) holder, (PostFeedText) feedItems.get(position - 1));
                break;
            }
            case POST_FEED_GLUCOSE_TYPE: {
                bindGlucosePost((GlucosePostHolder) holder, (PostFeedGlucose) feedItems.get(position - 1));
                break;
            }
            case POST_FEED_IMAGE_TYPE: {
                bindImagePost((ImagePostHolder) holder, (PostFeedImage) feedItems.get(position - 1));
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates with attachToRoot false, because RecyclerView attaches the view
        // itself; a view type that matches no branch returns null.
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_club_header, parent, false);
            return new ClubHeaderHolder(view);
        } else if (viewType == POST_FEED_TEXT_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_feed_text, parent, false);
            return new TextPostHolder(view);
        } else if (viewType == POST_FEED_GLUCOSE_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_feed_glucose, parent, false);
            return new GlucosePostHolder(view);
        } else if (viewType == POST_FEED_IMAGE_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_feed_image, parent, false);
            return new ImagePostHolder(view);
        }
        return null;
    }

    /**
     * Loads the cover and logo images asynchronously through Glide and replaces every header
     * listener on each bind. Each listener reads the club field when it is tapped, not when it is
     * bound, so it always reports the adapter's current club.
     */
    private void bindClubHeader(ClubHeaderHolder holder) {
        // Background
        Glide.with(holder.itemView.getContext())
                .load(club.getCoverPhotoUrl())
                .into(holder.background);

        // Logo
        Glide.with(holder.itemView.getContext())
                .load(club.getLogoUrl())
                .into(holder.logo);

        // Members
        String members = App.getInstance().getContext().getString(R.string.members);
        // Joins the count and the localized word with a space, for example 12 members becomes "12
        // " + members.
        holder.memberCount.setText(club.getNbrMembers() + " " + members);
        // Only the user's own club shows the edit button; GONE also removes its space from the
        // layout.
        holder.editButton.setVisibility(club.isMine() ? View.VISIBLE : View.GONE);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditClick(club);
            }
        });
        holder.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMapClick(club);
            }
        });

        // Club name and description
        holder.clubName.setText(club.getName());
        // City and country are concatenated with ", " as a single line, e.g. "Lyon, France".
        holder.clubLocation.setText(club.getCity() + ", " + club.getCountry());
        holder.clubDescription.setText(club.getDescription());

        // The post-glucose, post-picture and post-message buttons sit in this container, so they
        // are shown only once the user has joined the club.
        holder.menusContainer.setVisibility(club.isAlreadyJoined() ? View.VISIBLE : View.GONE);

        holder.postGlucoseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPostGlucoseClick(club);
            }
        });

        holder.postPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPostPictureClick(club);
            }
        });

        holder.postMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPostMessageClick(club);
            }
        });
    }

    /**
     * Fills a text post row: avatar and display name, the message with clickable web links, then
     * the like and comment buttons. Every listener is replaced on each bind, so a recycled holder
     * never keeps a callback for its previous post.
     */
    private void bindTextPost(final TextPostHolder holder, final PostFeedText post) {
        // Display user
        Glide.with(holder.itemView.getContext())
                .load(post.getContent().getAvatarUrl())
                .into(holder.avatar);

        String username = post.getContent().getUsername();
        // An empty username falls back to a monogram built from last name, first name and id;
        // isEmpty is called on the value directly, so getUsername must not return null.
        holder.username.setText(username.isEmpty() ? MonogramBuilder.buildMonogram(post.getContent().getLastName(), post.getContent().getFirstName(), post.getContent().getId()) : username);
        // getAdapterPosition is read at tap time rather than captured from the bind position, so
        // the index stays right after rows above are inserted or removed without a rebind; while
        // the row is being removed it can be RecyclerView.NO_POSITION (-1).
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(post, holder.getAdapterPosition());
                }
            }
        });

        // Display content
        holder.message.setText(post.getText());
        // Linkify scans the text currently in the view, so it has to run after setText; it turns
        // only web URLs into clickable spans.
        Linkify.addLinks(holder.message, Linkify.WEB_URLS);

        // Display buttons
        holder.likeButton.setSelected(post.isVisible());
        // Prefixing with "" turns the int into a String; passing the int directly to setText would
        // be read as a string resource id.
        holder.likeButton.setText("" + post.getComments());
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(post, holder.getAdapterPosition());
                }
            }
        });
        String text;
        String comment = App.getInstance().getContext().getString(R.string.comment_1);
        String commentPlural = App.getInstance().getContext().getString(R.string.comments);
        // Only counts above 1 take the plural string, so both 0 and 1 use the singular: 0 gives "0
        // " + comment, 2 gives "2 " + commentPlural.
        text = post.getLikes() + " " + (post.getLikes() > 1 ? commentPlural : comment);
        holder.commentsButton.setText(text);
        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Fills a glucose post row with the same user header and button wiring as a text post; the
     * content is the reading formatted by AppUtils beside the unit from the primary config held in
     * AppState.
     */
    private void bindGlucosePost(final GlucosePostHolder holder, final PostFeedGlucose post) {
        // Display user
        Glide.with(holder.itemView.getContext())
                .load(post.getContent().getAvatarUrl())
                .into(holder.avatar);

        String username = post.getContent().getUsername();
        holder.username.setText(username.isEmpty() ? MonogramBuilder.buildMonogram(post.getContent().getLastName(), post.getContent().getFirstName(), post.getContent().getId()) : username);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(post, holder.getAdapterPosition());
                }
            }
        });

        // Display content
        holder.glucoseValue.setText(AppUtils.formatGlucose(post.getGlucose()));
        // The unit is read from AppState on each bind, so after the user changes units, rows
        // already on screen keep the old unit until they are bound again.
        holder.glucoseUnits.setText(AppState.getInstance().getPrimaryConfig().getGlucoseSettings().getUnit().toString());

        // Display buttons
        holder.likeButton.setSelected(post.isVisible());
        holder.likeButton.setText("" + post.getComments());
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(post, holder.getAdapterPosition());
                }
            }
        });
        String text;
        String comment = App.getInstance().getContext().getString(R.string.comment);
        String commentPlural = App.getInstance().getContext().getString(R.string.comments);
        // Same singular and plural rule as the text post: a count of 1 uses the singular string, 3
        // uses the plural.
        text = post.getLikes() + " " + (post.getLikes() > 1 ? commentPlural : comment);
        holder.commentsButton.setText(text);
        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Fills an image post row: user header, the picture loaded through Glide, an optional caption
     * over a gradient, then the like and comment buttons.
     */
    private void bindImagePost(final ImagePostHolder holder, final PostFeedImage post) {
        // Display user
        Glide.with(holder.itemView.getContext())
                .load(post.getContent().getAvatarUrl())
                .into(holder.avatar);

        String username = post.getContent().getUsername();
        holder.username.setText(username.isEmpty() ? MonogramBuilder.buildMonogram(post.getContent().getLastName(), post.getContent().getFirstName(), post.getContent().getId()) : username);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(post, holder.getAdapterPosition());
                }
            }
        });

        // Display content
        Glide.with(holder.itemView.getContext())
                .load(post.getImageUrl())
                .into(holder.image);
        // A null or empty caption hides the message and the gradient together. Both branches set
        // visibility because a recycled holder may still show the previous post's caption, and
        // INVISIBLE rather than GONE keeps their space, so the row's layout does not depend on
        // whether a caption exists.
        if (post.getText() != null && !post.getText().isEmpty()) {
            holder.message.setVisibility(View.VISIBLE);
            holder.gradient.setVisibility(View.VISIBLE);
            holder.message.setText(post.getText());
        } else {
            holder.message.setVisibility(View.INVISIBLE);
            holder.gradient.setVisibility(View.INVISIBLE);
        }

        // Display buttons
        holder.likeButton.setSelected(post.isVisible());
        holder.likeButton.setText("" + post.getComments());
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(post, holder.getAdapterPosition());
                }
            }
        });
        String text;
        String comment = App.getInstance().getContext().getString(R.string.comment);
        String commentPlural = App.getInstance().getContext().getString(R.string.comments);
        // Uses the same rule as the other posts: 1 gives the singular string and 2 or more give
        // the plural.
        text = post.getLikes() + " " + (post.getLikes() > 1 ? commentPlural : comment);
        holder.commentsButton.setText(text);
        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Callbacks the host screen implements. Post callbacks receive the post and its adapter
     * position at tap time, which counts the header, so the feed index is position - 1. Club
     * callbacks receive the adapter's club.
     */
    public interface FeedListener {
        void onLikeClick(Post post, int position);

        void onMoreClick(Post post, int position);

        void onCommentClick(Post post, int position);

        void onMapClick(Club club);

        void onPostGlucoseClick(Club club);

        void onPostPictureClick(Club club);

        void onEditClick(Club club);

        void onPostMessageClick(Club club);
    }

    /**
     * Looks up the header views once per inflation, so binding never calls findViewById; every id
     * must exist in item_club_header or the field stays null and binding fails.
     */
    protected class ClubHeaderHolder extends RecyclerView.ViewHolder {

        private ImageView background;
        private ImageView logo;
        private TextView memberCount;
        private ImageView editButton;
        private ImageView mapButton;
        private TextView clubName;
        private TextView clubLocation;
        private TextView clubDescription;
        private LinearLayout menusContainer;
        private ImageView postGlucoseButton;
        private ImageView postPictureButton;
        private ImageView postMessageButton;

        public ClubHeaderHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.imgBackground);
            logo = itemView.findViewById(R.id.imgLogo);
            memberCount = itemView.findViewById(R.id.labelNbrMembers);
            editButton = itemView.findViewById(R.id.btnEdit);
            mapButton = itemView.findViewById(R.id.btnMap);
            clubName = itemView.findViewById(R.id.labelClubName);
            clubLocation = itemView.findViewById(R.id.labelClubLocation);
            clubDescription = itemView.findViewById(R.id.labelClubDescription);
            menusContainer = itemView.findViewById(R.id.menusContainer);
            postGlucoseButton = itemView.findViewById(R.id.btnPostGlucose);
            postPictureButton = itemView.findViewById(R.id.btnPostPicture);
            postMessageButton = itemView.findViewById(R.id.btnPostMessage);
        }
    }

    /**
     * The avatar, name, more, like and comment ids repeat in all three post layouts, so the shared
     * binding steps behave the same in each holder; labelMessage here carries the linkified text.
     */
    protected class TextPostHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView username;
        private ImageView moreButton;
        private TextView message;
        private TextView likeButton;
        private TextView commentsButton;

        public TextPostHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageUser);
            username = itemView.findViewById(R.id.labelUsername);
            moreButton = itemView.findViewById(R.id.btnMore);
            message = itemView.findViewById(R.id.labelMessage);
            likeButton = itemView.findViewById(R.id.btnLike);
            commentsButton = itemView.findViewById(R.id.btnComments);
        }
    }

    /**
     * Adds the reading and unit views to the shared post ids; both are TextViews filled on every
     * bind.
     */
    protected class GlucosePostHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView username;
        private ImageView moreButton;
        private TextView glucoseValue;
        private TextView glucoseUnits;
        private TextView likeButton;
        private TextView commentsButton;

        public GlucosePostHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageUser);
            username = itemView.findViewById(R.id.labelUsername);
            moreButton = itemView.findViewById(R.id.btnMore);
            glucoseValue = itemView.findViewById(R.id.valueGlucose);
            glucoseUnits = itemView.findViewById(R.id.unitsGlucose);
            likeButton = itemView.findViewById(R.id.btnLike);
            commentsButton = itemView.findViewById(R.id.btnComments);
        }
    }

    /**
     * Adds the picture, the caption and the gradient behind it; gradient is a plain View because
     * only its visibility is ever changed.
     */
    protected class ImagePostHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView username;
        private ImageView moreButton;
        private ImageView image;
        private TextView message;
        private View gradient;
        private TextView likeButton;
        private TextView commentsButton;

        public ImagePostHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageUser);
            username = itemView.findViewById(R.id.labelUsername);
            moreButton = itemView.findViewById(R.id.btnMore);
            image = itemView.findViewById(R.id.image);
            message = itemView.findViewById(R.id.labelMessage);
            gradient = itemView.findViewById(R.id.gradientView);
            likeButton = itemView.findViewById(R.id.btnLike);
            commentsButton = itemView.findViewById(R.id.btnComments);
        }
    }
}
