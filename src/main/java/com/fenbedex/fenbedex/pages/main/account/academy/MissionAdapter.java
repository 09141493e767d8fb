/*
 * Binds a list of Mission objects to RecyclerView rows inflated from item_mission, with each row
 * showing the mission name. onCreateViewHolder builds the MissionViewHolder rows, and
 * onBindViewHolder fills them by reading the list by index, so the list order is the display
 * order. Tapping a name starts SingleMissionActivity with the tapped Mission under the key
 * "mission".
 */
package com.fenbedex.fenbedex.pages.main.account.academy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.program.Mission;

import java.util.List;

public final class MissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Mission> missions;
    private Context context;

    public MissionAdapter(List<? extends Mission> items, Context context) {
        // Stores the caller's list reference as is, so the adapter sees later changes to that
        // list; the cast lets a list of any Mission subtype be held as List<Mission>.
        this.missions = (List<Mission>) items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return missions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Mission mission = missions.get(position);
        MissionViewHolder nowHolder = (MissionViewHolder) holder;

        // The row's own context replaces the constructor's one before the click listener below
        // uses it to start the activity.
        context = nowHolder.itemView.getContext();

        nowHolder.getMissionText().setText(mission.getName());
        nowHolder.getMissionText().setOnClickListener(v -> {
            Intent intent = new Intent(context, SingleMissionActivity.class);
            intent.putExtra("mission", mission);
            context.startActivity(intent);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission, parent, false);
        MissionViewHolder missionViewHolder = new MissionViewHolder(layoutView);

        return missionViewHolder;
    }

    public static final class MissionViewHolder extends RecyclerView.ViewHolder {

        private TextView missionText;

        public MissionViewHolder(View itemView) {
            super(itemView);
            missionText = itemView.findViewById(R.id.missionText);
        }

        public final TextView getMissionText() {
            return missionText;
        }
    }
}
