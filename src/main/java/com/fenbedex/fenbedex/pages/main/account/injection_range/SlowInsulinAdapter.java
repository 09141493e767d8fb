/*
 * Lists one row for each element of the slow-insulin suggestion array, showing a whole-number
 * "unit" value and a "time" string for each.
 */
package com.fenbedex.fenbedex.pages.main.account.injection_range;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SlowInsulinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private JSONArray items;

    public SlowInsulinAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // getInt shows the unit without decimals, so 12 displays as "12", unlike MealAdapter's
            // "4.0" style. Both keys are required; a missing one throws JSONException, which is
            // rethrown unchecked.
            JSONObject jsonObject = items.getJSONObject(position);
            ((SlowInsulinViewHolder) holder).getInfoView().setText(String.valueOf(jsonObject.getInt("unit")));
            ((SlowInsulinViewHolder) holder).getTimeView().setText(jsonObject.getString("time"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p1) {


        // There is only one view type, so the ignored p1 never changes the holder class and the
        // casts in onBindViewHolder match.
        View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_gamme_lente, parent, false);
        return new SlowInsulinViewHolder(layoutInflater);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches the row's two TextViews: infoView gets the unit count and timeView gets the time
     * text.
     */
    public static final class SlowInsulinViewHolder extends RecyclerView.ViewHolder {
        private TextView infoView;
        private TextView timeView;

        public SlowInsulinViewHolder(View itemView) {
            super(itemView);
            infoView = itemView.findViewById(R.id.tv_isulin_record_info);
            timeView = itemView.findViewById(R.id.tv_isulin_time);
        }

        public final TextView getInfoView() {
            return infoView;
        }

        public final TextView getTimeView() {
            return timeView;
        }
    }

}
