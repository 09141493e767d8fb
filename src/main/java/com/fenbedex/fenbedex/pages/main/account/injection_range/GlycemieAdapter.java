/*
 * Shows one row for each element of a JSON array, giving that element's "from" and "to" values as
 * text. The activity gives it the fast-insulin suggestion array.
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

public final class GlycemieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The array is kept by reference, and getItemCount reads its length on every call.
     */
    private JSONArray items;

    public GlycemieAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Both keys are required. A missing key or a non-object element throws JSONException,
            // which is rethrown unchecked, so one bad entry stops the layout pass instead of
            // leaving a blank row.
            JSONObject jsonObject = items.getJSONObject(position);
            ((GlycemieViewHolder) holder).getStartView().setText(jsonObject.getString("from"));
            ((GlycemieViewHolder) holder).getEndView().setText(jsonObject.getString("to"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p1) {
        // There is only one view type, so p1 is ignored and every holder is a GlycemieViewHolder,
        // which is why the casts in onBindViewHolder hold.
        View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_gamme_glycemie, parent, false);
        return new GlycemieViewHolder(layoutInflater);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class GlycemieViewHolder extends RecyclerView.ViewHolder {
        private TextView startView;
        private TextView endView;

        public GlycemieViewHolder(View itemView) {
            super(itemView);
            startView = itemView.findViewById(R.id.tv_glycemie_value_start);
            endView = itemView.findViewById(R.id.tv_glycemie_value_end);
        }

        public final TextView getEndView() {
            return endView;
        }

        public final TextView getStartView() {
            return startView;
        }
    }

}
