/*
 * Shows a list of BookData period summaries, each row with a label, a formatted value and a unit,
 * a separator line marking the selected item, and a no-data text when the value is empty. Rows
 * whose unit string matches the mg/dL or mmol/L resource get a glucose range colour; all other
 * rows go back to the layout's own colours. Each holder keeps its own thresholds and remembers
 * which unit they are in, converting or resetting only when a row's unit differs.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.book;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.book.BookData;

import java.util.List;

public class PeriodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, so changes show only after the caller notifies the adapter.
     */
    private List<BookData> periods;

    public PeriodsAdapter(List<BookData> periods) {
        this.periods = periods;
    }

    @Override
    public int getItemCount() {
        return periods.size();
    }

    /**
     * The cast holds because only PeriodViewHolder is ever created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PeriodViewHolder)holder).bind(periods.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_periods, parent, false);
        return new PeriodViewHolder(v);
    }

    private final class PeriodViewHolder extends RecyclerView.ViewHolder {

        View separatorLine;

        TextView typeText, valueText, noDataText, unitText;

        // Glucose range thresholds, in mg/dL until converted
        float lowBound = 54;
        float lowNormalMax = 69;
        float highNormalMin = 70;
        float highNormalMax = 180;
        float highBoundMin = 181;
        float highBound = 250;
        /**
         * True while the thresholds hold mmol/L values; it makes conversion happen once per unit
         * change rather than once per bind.
         */
        boolean thresholdsInMmol;

        /** Value text colours from the layout, used for rows that get no glucose colour. */
        ColorStateList defaultValueColors;

        public PeriodViewHolder(View itemView) {
            super(itemView);

            separatorLine = itemView.findViewById(R.id.vSLine);

            typeText = itemView.findViewById(R.id.tvType);
            valueText = itemView.findViewById(R.id.tvValue);
            noDataText = itemView.findViewById(R.id.tvNoData);
            unitText = itemView.findViewById(R.id.tvUnit);

            // Captured in the constructor, before bind changes any colour, so uncoloured rows can
            // be given the layout's original colours back.
            defaultValueColors = valueText.getTextColors();
        }

        private void bind(BookData item) {
            String label = item.getLabel();
            String value = item.formatValue();
            String unit = item.getUnit();
            boolean selected = item.isSelected();

            typeText.setText(label);
            valueText.setText(value);
            unitText.setText(unit);

            // INVISIBLE keeps the line's space, so the row height doesn't change with selection.
            if (selected) {
                separatorLine.setVisibility(View.VISIBLE);
            } else {
                separatorLine.setVisibility(View.INVISIBLE);
            }

            if (value == null || value.isEmpty()) {
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
            }

            Context context = itemView.getContext();
            String mgdlUnit = context.getString(R.string.mg_dl);
            String mmolUnit = context.getString(R.string.mmol_l);

            // First mmol/L row: convert and set the flag. Later mmol/L rows: skip. An mg/dL row
            // afterwards: restore the literals. Any other unit leaves the thresholds as they are.
            if(unit.equals(mmolUnit) && !thresholdsInMmol) {
                lowBound = AppUtils.toMmolPerLiter(lowBound);
                lowNormalMax = AppUtils.toMmolPerLiter(lowNormalMax);
                highNormalMin = AppUtils.toMmolPerLiter(highNormalMin);
                highNormalMax = AppUtils.toMmolPerLiter(highNormalMax);
                highBoundMin = AppUtils.toMmolPerLiter(highBoundMin);
                highBound = AppUtils.toMmolPerLiter(highBound);
                thresholdsInMmol = true;
            } else if (unit.equals(mgdlUnit) && thresholdsInMmol) {
                lowBound = 54;
                lowNormalMax = 69;
                highNormalMin = 70;
                highNormalMax = 180;
                highBoundMin = 181;
                highBound = 250;
                thresholdsInMmol = false;
            }

            // Float.parseFloat needs formatValue to return a plain number; a decimal comma or
            // grouping separator would throw NumberFormatException.
            if (value != null && !value.isEmpty() && (unit.equals(mgdlUnit) || unit.equals(mmolUnit))) {
                float v = Float.parseFloat(value);

                // Each test only has to check the upper edge, since earlier branches removed lower
                // values; in mg/dL, 69.5 is grey and 180 is green.
                if (v <= lowBound)
                    valueText.setTextColor(ContextCompat.getColor(context, R.color.g_purple));
                else if (v < highNormalMin)
                    valueText.setTextColor(ContextCompat.getColor(context, R.color.g_grey));
                else if (v <= highNormalMax)
                    valueText.setTextColor(ContextCompat.getColor(context, R.color.g_green));
                else if (v <= highBound)
                    valueText.setTextColor(ContextCompat.getColor(context, R.color.g_yellow));
                else valueText.setTextColor(ContextCompat.getColor(context, R.color.g_red));
            } else {
                // Non-glucose or empty rows must reset here, or a reused row would keep its last
                // glucose colour.
                valueText.setTextColor(defaultValueColors);
            }
        }
    }
}
