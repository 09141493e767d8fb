/*
 * Shows one row per day group: a header with the day's date and an arrow, and below it one
 * inflated panel per BookExpandableData, with 1 dp dividers between panels. Each panel lists its
 * summary entries side by side. Only when the group is expanded does it also list its records
 * vertically, and taps on those records go to the RecordClickListener. Tapping a header flips the
 * group's expanded flag and rebinds that row, so every bind rebuilds the panels from scratch.
 * Groups are only ever appended, through addGroups.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.book.BookExpandableData;
import com.fenbedex.fenbedex.book.BookGroupData;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.app.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DayGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Data
    private final List<BookGroupData> groups = new ArrayList<>();
    /**
     * Per instance, so each adapter's rows report to the listener it was constructed with.
     */
    private final RecordClickListener listener;

    //Listener
    public interface RecordClickListener {
        /**
         * Receives the record tapped in an expanded panel's record list.
         */
        void onRecordClick(DiabRecord diabRecord);
    }

    //Group View
    private class DayGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the period panels; it is emptied and refilled on every bind.
         */
        private LinearLayout container;
        private ImageView indicator;
        private TextView dateText;
        private RelativeLayout headerView;


        public DayGroupViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.vHeader);
            dateText = itemView.findViewById(R.id.tvDate);
            indicator = itemView.findViewById(R.id.headerIndicator);
            container = itemView.findViewById(R.id.dynamicLayoutContainer);
        }

        /**
         * Adds one panel per entry of dataList to parent, in list order, with a 1 dp gray divider
         * between consecutive panels but none after the last. With three entries the children are
         * panel, divider, panel, divider, panel. An empty list adds nothing. The record list gets
         * an adapter only when expand is true, so a collapsed panel's record list has no adapter.
         */
        private void addPeriodPanels(Context context, LinearLayout parent, boolean expand, List<BookExpandableData> dataList) {
            for (int i = 0; i < dataList.size();i++) {
                View panel = LayoutInflater.from(context).inflate(R.layout.expansion_panel_book_panel, parent,false);
                RecyclerView recyclerView = panel.findViewById(R.id.periodsRecyclerView);
                // Orientation 0 is horizontal, so the summary entries run side by side.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, 0, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new PeriodsAdapter(dataList.get(i).getDatas()));

                if (expand) {
                    RecyclerView recyclerView2 = panel.findViewById(R.id.recordRecyclerView);
                    // Orientation 1 is vertical, giving one row per record.
                    RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(context, 1, false);
                    recyclerView2.setLayoutManager(layoutManager2);
                    recyclerView2.setAdapter(new LogbookAdapter(dataList.get(i).getDetailDatas(), record -> {
                        // With a null listener, record taps do nothing.
                        if (listener == null) {
                            return;
                        }
                        listener.onRecordClick(record);
                    }));
                }
                parent.addView(panel);

                // Stopping here keeps a divider from being added after the last panel.
                if (i == dataList.size()-1)
                    break;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F, context));
                View divider = new View(context);
                divider.setBackgroundResource(R.color.grayLighter);
                divider.setLayoutParams(params);
                parent.addView(divider);
            }
        }

        /**
         * Flips the flag on the data object itself, so the state outlives view recycling, then
         * rebinds the row, which rebuilds its panels with or without record lists. groupPosition
         * is the position captured at bind time.
         */
        private void onHeaderClick(BookGroupData groupData, int groupPosition, View v) {
            groupData.setExpanded(!groupData.isExpanded());
            notifyItemChanged(groupPosition);
        }

        public void bind(BookGroupData groupData, int groupPosition) {
            String date = groupData.getDate();
            dateText.setText(date);

            boolean expanded = groupData.isExpanded();

            List<BookExpandableData> dateList = groupData.getDataList();

            // A recycled holder still contains the previous day's panels; without clearing, panels
            // would pile up.
            container.removeAllViews();
            addPeriodPanels(itemView.getContext(), container, expanded, dateList);

            // An expanded group turns the arrow to -90 degrees and a collapsed one to 90.
            float rotation = expanded ? -90f : 90f;
            indicator.setRotation(rotation);
            headerView.setOnClickListener(view -> onHeaderClick(groupData, groupPosition, view));
        }
    }

    //Adapters
    public DayGroupAdapter(RecordClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to the groups already held rather than replacing them, then redraws every row.
     */
    public void addGroups(List<BookGroupData> groupData) {
        groups.addAll(groupData);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DayGroupViewHolder dayHolder = (DayGroupViewHolder)holder;
        dayHolder.bind(groups.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_group, parent, false);
        return new DayGroupViewHolder(itemView);
    }
}
