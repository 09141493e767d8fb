package com.fenbedex.fenbedex.pages.main.account.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.profile.Task;
import com.fenbedex.fenbedex.monogram.MonogramBuilder;

import java.util.ArrayList;

/**
 * Adapter behind {@link AccountFriendsActivity}'s recycler view. Three viewholder
 * shapes (header/friend/request) and three view-click actions (unfollow/accept/decline).
 */
public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives user actions (accept a request, decline a request, unfollow)
     * and dispatches them to the corresponding network calls in the parent.
     */
    public interface FriendActionListener {
        void onDecline(Task user, int position);
        void onAccept(Task user, int position);
        void onUnfollow(Task user, int position);
    }

    private ArrayList<Object> items;
    private FriendActionListener listener;

    public FriendsAdapter(ArrayList<Object> items, FriendActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    private void bindFriendViewHolder(FriendsAdapter.FriendViewHolder holder, final Task user) {
        Glide.with(holder.itemView.getContext())
                .load(user.getLocation())
                .into(holder.avatar);

        String displayName = user.getTag();
        if (displayName.isEmpty()) {
            displayName = MonogramBuilder.buildMonogram(user.getDescription(), user.getName(), user.getId());
        }
        holder.usernameLabel.setText(displayName);

        holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUnfollow(user, holder.getAdapterPosition());
                }
            }
        });
    }

    private void bindRequestViewHolder(FriendsAdapter.RequestViewHolder holder, final Task user) {
        Glide.with(holder.itemView.getContext())
                .load(user.getLocation())
                .into(holder.avatar);

        String displayName = user.getTag();
        if (displayName.isEmpty()) {
            displayName = MonogramBuilder.buildMonogram(user.getDescription(), user.getName(), user.getId());
        }
        holder.usernameLabel.setText(displayName);

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAccept(user, holder.getAdapterPosition());
                }
            }
        });

        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDecline(user, holder.getAdapterPosition());
                }
            }
        });
    }

    private void bindHeaderViewHolder(FriendsAdapter.HeaderViewHolder holder, String title) {
        holder.titleLabel.setText(title);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object entry = items.get(position);
        return (entry instanceof String) ? 0 : ((Task) entry).getPriority();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                this.bindHeaderViewHolder((FriendsAdapter.HeaderViewHolder) holder, (String) this.items.get(position));
                break;
            case 1:
                this.bindFriendViewHolder((FriendsAdapter.FriendViewHolder) holder, (Task) this.items.get(position));
                break;
            case 2:
                this.bindRequestViewHolder((FriendsAdapter.RequestViewHolder) holder, (Task) this.items.get(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new FriendsAdapter.HeaderViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_header, parent, false));
        } else if (viewType == 1) {
            return new FriendsAdapter.FriendViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false));
        }
        return new FriendsAdapter.RequestViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_request, parent, false));
    }

    protected class FriendViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView usernameLabel;
        private TextView unfollowButton;

        public FriendViewHolder(View itemView) {
            super(itemView);
            this.avatar = (ImageView) itemView.findViewById(R.id.imageUser);
            this.usernameLabel = (TextView) itemView.findViewById(R.id.labelUsername);
            this.unfollowButton = (TextView) itemView.findViewById(R.id.btnUnfollow);
        }
    }

    protected class RequestViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView usernameLabel;
        private TextView followButton;
        private ImageView declineButton;

        public RequestViewHolder(View itemView) {
            super(itemView);
            this.avatar = (ImageView) itemView.findViewById(R.id.imageUser);
            this.usernameLabel = (TextView) itemView.findViewById(R.id.labelUsername);
            this.followButton = (TextView) itemView.findViewById(R.id.btnFollow);
            this.declineButton = (ImageView) itemView.findViewById(R.id.btnDecline);
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleLabel = (TextView) itemView.findViewById(R.id.labelTitle);
        }
    }
}
