/*
 * Binds the Club list to rows inflated from item_account_club, showing the logo, name and member
 * count, and forwards leave-button taps to a ClubActionListener. The adapter never changes the
 * list itself. Its owner removes entries and calls notifyItemRemoved, and getItemCount reads the
 * same list, so the row count matches the list.
 */
package com.fenbedex.fenbedex.pages.main.account.clubs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.club.Club;

import java.util.ArrayList;

class ClubAdapter extends RecyclerView.Adapter<ClubAdapter.ClubViewHolder> {
    private ArrayList<Club> clubs;
    private ClubActionListener listener;


    public ClubAdapter(ArrayList<Club> clubs, ClubActionListener listener) {
        this.clubs = clubs;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ClubViewHolder holder, int position) {
        final Club club = clubs.get(position);

        Glide.with(holder.itemView.getContext())
                .load(club.getLogoUrl())
                .into(holder.logo);

        // The member count is the number followed by a space and the localized members string; for
        // example, 12 and "members" give "12 members".
        String membersString = App.getInstance().getContext().getString(R.string.members);
        holder.labelName.setText(club.getName());
        holder.memberCount.setText(club.getNbrMembers() + " " + membersString);
        holder.leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bound value, because
                // earlier removals shift rows without rebinding them; it can be
                // RecyclerView.NO_POSITION while the row is being removed.
                listener.onLeaveClicked(club, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_club, parent, false);
        ClubViewHolder clubViewHolder = new ClubViewHolder(layoutView);
        return clubViewHolder;
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    /**
     * A non-static inner class whose private view fields the adapter reads directly; each view is
     * found once here and reused on every bind.
     */
    public class ClubViewHolder extends RecyclerView.ViewHolder {
        private TextView leaveButton;
        private ImageView logo;
        private TextView labelName;
        private TextView memberCount;

        public ClubViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            labelName = itemView.findViewById(R.id.labelName);
            memberCount = itemView.findViewById(R.id.labelNbrMembers);
            leaveButton = itemView.findViewById(R.id.btnLeave);
        }
    }

    public interface ClubActionListener {
        void onLeaveClicked(Club club, int position);
    }

}
