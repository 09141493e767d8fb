/*
 * Binds a list of Programs to RecyclerView rows inflated from item_program, showing each program's
 * name and loading its picture with Glide. MyProgramsActivity creates one instance for its to-do
 * list and another for its done list. The list given to the constructor is read by index, so its
 * order is the display order. Tapping the picture starts MyMissionsActivity with the tapped
 * program under the key "program".
 */
package com.fenbedex.fenbedex.pages.main.account.academy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.program.Programs;
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha;

import java.util.ArrayList;

public final class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<Programs> programs;
    private Context context;

    public ProgramAdapter(ArrayList<Programs> items, Context context) {
        this.programs = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final Programs program = programs.get(position);
        ProgramViewHolder nowHolder = (ProgramViewHolder)holder;

        nowHolder.getName().setText(program.getName());

        // The row's own context replaces the constructor's one and is used both for the Glide
        // request and for the intent that the click listener starts later.
        context = nowHolder.itemView.getContext();
        Glide.with(context)
                .load(program.getPicture())
                .into(nowHolder.getImage());

        // The listener captures the program at this position, and setting it again on each bind
        // replaces the old one, so a recycled row never opens the program it showed before.
        nowHolder.getImage().setOnClickListener(v -> {
            Intent intent = new Intent(context, MyMissionsActivity.class);
            intent.putExtra("program", program);
            context.startActivity(intent);
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false);
        ProgramViewHolder programViewHolder = new ProgramViewHolder(layoutView);
        return programViewHolder;
    }

    public static final class ProgramViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageViewBtnAlpha imageView;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvProgram);
            imageView = itemView.findViewById(R.id.imageProgram);
        }

        public final ImageViewBtnAlpha getImage() {
            return imageView;
        }

        public final TextView getName() {
            return nameView;
        }
    }
}
