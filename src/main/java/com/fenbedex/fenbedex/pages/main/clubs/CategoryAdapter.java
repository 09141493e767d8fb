/*
 * Feeds the horizontal category filter bar: row 0 is an added All entry, and rows 1 to n show the
 * club types from the list, shifted by one. A tap reports the category, null for All, and the
 * row's current position to CategoryClickListener. The adapter does not move the highlight itself;
 * the listener calls setSelectedPosition, which rebinds the old and new rows so the highlighted
 * row is drawn in bold.
 */
package com.fenbedex.fenbedex.pages.main.clubs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private ArrayList<AppState.ClubType> categories;
    private CategoryClickListener clickListener;

    /**
     * Highlighted row as an adapter position, where 0 is All; -1 means nothing is highlighted yet.
     */
    private int selectedPosition = -1;

    public CategoryAdapter(ArrayList<AppState.ClubType> categories, CategoryClickListener clickListener) {
        this.categories = categories;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        if (position == 0) {
            // The All row has no club type behind it, so its tap reports a null category.
            String allString = App.getInstance().getContext().getString(R.string.all);
            holder.label.setText(allString);

            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCategorySelected(null, holder.getAdapterPosition());
                    }
                }
            });
            // Selection is set on every bind so a recycled holder drops a highlight left over from
            // another row.
            holder.label.setSelected(position == selectedPosition);
        } else {
            // Rows are offset by one for the All entry: position 3 shows categories.get(2).
            final AppState.ClubType c = categories.get(position - 1);
            // The label comes from the string resource id that the club type returns for its own
            // code.
            int stringId = c.getClubNameRes(c.getCode());

            holder.label.setText(stringId);

            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is read at click time, not at bind time, so it stays
                        // correct if rows move; it can be -1 while the row is being laid out, and
                        // setSelectedPosition ignores that value.
                        clickListener.onCategorySelected(c, holder.getAdapterPosition());
                    }
                }
            });
            holder.label.setSelected(position == selectedPosition);
        }

        // The font follows the selected state just set, so a bold face never outlives the
        // highlight on a reused view.
        if (holder.label.isSelected()) {
            holder.label.setTypeface(ResourcesCompat.getFont(holder.itemView.getContext(), R.font.raleway_bold));
        } else {
            holder.label.setTypeface(ResourcesCompat.getFont(holder.itemView.getContext(), R.font.raleway_regular));
        }
    }

    @Override
    public int getItemCount() {
        return categories.size() + 1;
    }

    public void setSelectedPosition(int position) {
        // Valid positions run from 0 to categories.size() because of the extra All row: with 5
        // types, 0 to 5 are accepted and 6 or any negative value is dropped.
        if (position < 0 || position > categories.size()) return;
        // The previous row is rebound first so its bold font is cleared, and then the new row is
        // rebound to show the highlight.
        if (this.selectedPosition != -1)
            notifyItemChanged(this.selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(this.selectedPosition);
    }

    protected class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.label);
        }
    }


    public interface CategoryClickListener {
        void onCategorySelected(AppState.ClubType category, int position);
    }
}
