/*
 * Binds the club grid: each cell shows a club's cover image and logo, both loaded by Glide from
 * the club's URLs, along with its name and member count. A tap on the cell's root frame forwards
 * the club and the cell's current position to ClubClickListener. The list is held by reference,
 * and ClubsFragment swaps in a new adapter after each filtering pass instead of changing this
 * list.
 */
package com.fenbedex.fenbedex.pages.main.clubs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.club.Club;

import java.util.ArrayList;

public class ClubsAdapter extends RecyclerView.Adapter<ClubsAdapter.ClubViewHolder> {
    private ArrayList<Club> clubs;
    private ClubClickListener clickListener;

    public ClubsAdapter(ArrayList<Club> clubs, ClubClickListener clickListener) {
        this.clubs = clubs;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ClubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClubViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClubViewHolder holder, int position) {
        final Club c = clubs.get(position);
        // Both image loads start on every bind, so a recycled holder receives this club's images
        // in place of the previous club's.
        Glide.with(holder.itemView.getContext())
                .load(c.getCoverPhotoUrl())
                .into(holder.background);

        Glide.with(holder.itemView.getContext())
                .load(c.getLogoUrl())
                .into(holder.logo);

        // The member count reads as the number, a space and the localized members word, for
        // example 12 followed by that string.
        String members = App.getInstance().getContext().getString(R.string.members);

        holder.name.setText(c.getName());
        holder.memberCount.setText(c.getNbrMembers() + " " + members);

        // The click uses the club captured at bind time together with the position read at click
        // time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClubClick(c, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    /**
     * Views are looked up once when the holder is created and then reused on every bind.
     */
    protected class ClubViewHolder extends RecyclerView.ViewHolder {
        private ImageView background;
        private ImageView logo;
        private TextView name;
        private TextView memberCount;

        private FrameLayout rootView;

        public ClubViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            memberCount = itemView.findViewById(R.id.nbrMembers);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }

    public interface ClubClickListener {
        void onClubClick(Club club, int position);
    }
}
