/*
 * Renders each element of a JSON array as one row of five numeric fields: breakfast, lunch,
 * afternoon, dinner and bedtime. The activity passes it the same fast-insulin suggestion array
 * that GlycemieAdapter uses, so its rows match that list by index. Unlike the other adapters here,
 * whose keys are required, every field here is optional in each element.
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

public final class MealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private JSONArray items;

    public MealAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject jsonObject = items.getJSONObject(position);
            // A field is shown only if its key is present and not JSON null; otherwise "--" is
            // written, which also replaces text left from a recycled holder. Present values pass
            // through getDouble and String.valueOf, so 4 displays as "4.0" and 2.5 as "2.5". A
            // value that cannot be read as a number throws JSONException.
            if (jsonObject.has("breakfast") && !jsonObject.isNull("breakfast"))
                ((MealViewHolder) holder).getBreakfastView().setText(String.valueOf(jsonObject.getDouble("breakfast")));
            else ((MealViewHolder) holder).getBreakfastView().setText("--");
            if (jsonObject.has("lunch") && !jsonObject.isNull("lunch"))
                ((MealViewHolder) holder).getLunchView().setText(String.valueOf(jsonObject.getDouble("lunch")));
            else ((MealViewHolder) holder).getLunchView().setText("--");
            if (jsonObject.has("afternoon") && !jsonObject.isNull("afternoon"))
                ((MealViewHolder) holder).getAfternoonView().setText(String.valueOf(jsonObject.getDouble("afternoon")));
            else ((MealViewHolder) holder).getAfternoonView().setText("--");
            if (jsonObject.has("dinner") && !jsonObject.isNull("dinner"))
                ((MealViewHolder) holder).getDinnerView().setText(String.valueOf(jsonObject.getDouble("dinner")));
            else ((MealViewHolder) holder).getDinnerView().setText("--");
            if (jsonObject.has("bedtime") && !jsonObject.isNull("bedtime"))
                ((MealViewHolder) holder).getBedtimeView().setText(String.valueOf(jsonObject.getDouble("bedtime")));
            else ((MealViewHolder) holder).getBedtimeView().setText("--");
        } catch (JSONException e) {
            // The exception is rethrown unchecked, so a bad element ends the bind instead of
            // showing a partly filled row.
            throw sneakyThrow(e);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every holder is a MealViewHolder and the five casts in
        // onBindViewHolder hold.
        View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_gamme_dejeuner, parent, false);
        return new MealViewHolder(layoutInflater);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the row's five TextViews, found once when the row is inflated, so binding does not
     * search the view tree again.
     */
    public static final class MealViewHolder extends RecyclerView.ViewHolder {
        private TextView breakfastView;
        private TextView lunchView;
        private TextView afternoonView;
        private TextView dinnerView;
        private TextView bedtimeView;

        public MealViewHolder(View itemView) {
            super(itemView);
            breakfastView = itemView.findViewById(R.id.tv_breakfast_value);
            lunchView = itemView.findViewById(R.id.tv_lunch_value);
            afternoonView = itemView.findViewById(R.id.tv_afternoon_value);
            dinnerView = itemView.findViewById(R.id.tv_dinner_value);
            bedtimeView = itemView.findViewById(R.id.tv_bedtime_value);
        }

        public final TextView getBreakfastView() {
            return breakfastView;
        }

        public final TextView getLunchView() {
            return lunchView;
        }

        public final TextView getAfternoonView() {
            return afternoonView;
        }

        public final TextView getBedtimeView() {
            return bedtimeView;
        }

        public final TextView getDinnerView() {
            return dinnerView;
        }
    }

}
