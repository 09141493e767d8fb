/*
 * Shows diabetes logbook records in a RecyclerView, one inflated row per record, reused as the
 * list scrolls. Each bind fills the time, a range-coloured glucose value, two dose rows, carbs in
 * the configured unit, up to three pictures loaded with Glide, weight and BMI, and hides every
 * section whose data is null. Glucose, carb and weight units are read from AppState's primary
 * config settings on every bind. Edit taps go to the listener given to the constructor; delete
 * taps open a confirmation dialog that sends a delete request for the record's server id and logs
 * an analytics event when it completes.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.book;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.DeleteRecordRequest;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.PictureData;
import com.fenbedex.fenbedex.monogram.CarbUnitConverter;
import com.fenbedex.fenbedex.monogram.ImperialConverter;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogbookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Called with the record bound to the row whose edit icon was tapped.
     */
    public interface OnRecordEditListener {
        public void onEdit(DiabRecord record);
    }

    /**
     * One formatter shared by all rows; it prints a 24-hour clock with hours and minutes only, so
     * 2:05 PM becomes "14:05", in the default time zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * May be null, in which case edit taps do nothing.
     */
    private OnRecordEditListener listener;

    /**
     * Kept by reference, so item count and binding follow the caller's list; changes show only
     * after the caller notifies the adapter.
     */
    private List<DiabRecord> records;

    public LogbookAdapter(List<DiabRecord> records, OnRecordEditListener listener) {
        this.listener = listener;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * The cast holds because onCreateViewHolder builds only LogbookViewHolder, whatever the view
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LogbookViewHolder)holder).bind(records.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logbook_record, parent, false);
        return new LogbookViewHolder(v);
    }

    /**
     * Looks up each row's views once; the same fields are then rebound to every record the row is
     * reused for.
     */
    private final class LogbookViewHolder extends RecyclerView.ViewHolder {

        private TextView timeText, glucoseValue, fastInsulinValue, slowInsulinValue, carbsValue, weightValue, bmiValue;
        private TextView glucoseUnit, carbsUnit, weightUnit, bmiUnit;

        private LinearLayout glucoseLayout, fastInsulinLayout, slowInsulinLayout, carbsLayout, weightLayout, bmiLayout;

        // Glucose range thresholds, in mg/dL until converted
        private float lowBound = 54;
        /**
         * bind resets all six values before it reads them, so these starting values matter only
         * before the first bind.
         */
        private float lowNormalMax = 69;
        private float highNormalMin = 70;
        private float highNormalMax = 180;
        private float highBoundMin = 181;
        private float highBound = 250;
        /**
         * Three fixed slots, so a record with more items shows only its first three.
         */
        private ImageView firstPicture, secondPicture, thirdPicture;

        /**
         * Every findViewById happens here, once per inflated row, so bind reuses the cached views.
         */
        public LogbookViewHolder(View itemView) {
            super(itemView);
            HorizontalScrollView scrollView = (HorizontalScrollView) itemView.findViewById(R.id.scrollview);
            timeText = (TextView) itemView.findViewById(R.id.labelTime);

            glucoseValue = (TextView) itemView.findViewById(R.id.labelGlucoseValue);
            glucoseUnit = (TextView) itemView.findViewById(R.id.labelGlucoseUnit);
            glucoseLayout = (LinearLayout) itemView.findViewById(R.id.dataGlucose);

            fastInsulinValue = (TextView) itemView.findViewById(R.id.labelFastInsulinValue);
            fastInsulinLayout = (LinearLayout) itemView.findViewById(R.id.dataFastInsulin);

            slowInsulinValue = (TextView) itemView.findViewById(R.id.labelSlowInsulinValue);
            slowInsulinLayout = (LinearLayout) itemView.findViewById(R.id.dataSlowInsulin);

            carbsValue = (TextView) itemView.findViewById(R.id.labelCarbsValue);
            carbsUnit = (TextView) itemView.findViewById(R.id.labelCarbsUnit);
            carbsLayout = (LinearLayout) itemView.findViewById(R.id.dataCarbs);

            firstPicture = (ImageView) itemView.findViewById(R.id.picture1);
            secondPicture = (ImageView) itemView.findViewById(R.id.picture2);
            thirdPicture = (ImageView) itemView.findViewById(R.id.picture3);

            weightValue = (TextView) itemView.findViewById(R.id.labelWeightValue);
            weightUnit = (TextView) itemView.findViewById(R.id.labelWeightUnit);
            weightLayout = (LinearLayout) itemView.findViewById(R.id.dataWeight);

            bmiValue = (TextView) itemView.findViewById(R.id.labelBmiValue);
            bmiUnit = (TextView) itemView.findViewById(R.id.labelBmiUnit);
            bmiLayout = (LinearLayout) itemView.findViewById(R.id.dataBmi);
        }

        /**
         * A reused row still carries the previous record's text, colour and visibility, so each
         * section sets its visibility in both branches and every listener is set again.
         */
        private void bind(DiabRecord record) {
            timeText.setText(timeFormat.format(record.getDate()));

            if (record.getMeasurement() != null) {
                glucoseLayout.setVisibility(View.VISIBLE);
                glucoseValue.setText(AppUtils.formatGlucose(record.getMeasurement().getValue()));
                glucoseUnit.setText(AppState.getInstance().getPrimaryConfig().getSettings().getGlucoseUnit().toString());

                float glucose;

                // Thresholds go back to mg/dL on every bind before any conversion, so a row bound
                // many times, or after a unit change, never converts values that are already
                // converted.
                lowBound = 54;
                lowNormalMax = 69;
                highNormalMin = 70;
                highNormalMax = 180;
                highBoundMin = 181;
                highBound = 250;

                // The bounds are converted into the display unit, while the measured value is
                // compared as stored, against bounds in the configured unit.
                if (AppState.getInstance().getPrimaryConfig().getSettings().getGlucoseUnit() == AppState.GlucoseUnit.millimolPerLiter) {
                    lowBound = AppUtils.toMmolPerLiter(lowBound);
                    lowNormalMax = AppUtils.toMmolPerLiter(lowNormalMax);
                    highNormalMin = AppUtils.toMmolPerLiter(highNormalMin);
                    highNormalMax = AppUtils.toMmolPerLiter(highNormalMax);
                    highBoundMin = AppUtils.toMmolPerLiter(highBoundMin);
                    highBound = AppUtils.toMmolPerLiter(highBound);
                }

                glucose = record.getMeasurement().getValue();
                glucoseValue.setText(AppUtils.formatGlucose(record.getMeasurement().getValue()));
                glucoseUnit.setText(AppState.getInstance().getPrimaryConfig().getSettings().getGlucoseUnit().toString());

                // In mg/dL: 54 or less is purple, above 54 and below 70 grey, 70 to 180 green,
                // above 180 up to 250 yellow, above 250 red. For example, 65 fails the first test
                // and passes the second, so it is grey, and 180.5 is yellow.
                if (glucose <= lowBound)
                    glucoseValue.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.g_purple));
                else if (glucose >= lowBound && glucose < highNormalMin)
                    glucoseValue.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.g_grey));
                else if (glucose >= highNormalMin && glucose <= highNormalMax)
                    glucoseValue.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.g_green));
                else if (glucose > highNormalMax && glucose <= highBound)
                    glucoseValue.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.g_yellow));
                else glucoseValue.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.g_red));

            } else {
                // The glucose text keeps its old colour while hidden; the next record with a
                // measurement sets it again.
                glucoseLayout.setVisibility(View.GONE);
            }

            if (record.getActivity() != null) {
                fastInsulinLayout.setVisibility(View.VISIBLE);
                // This row is filled from the record's activity entry, not from its insulin entry.
                fastInsulinValue.setText(String.valueOf(record.getActivity().getValue()));
            } else {
                fastInsulinLayout.setVisibility(View.GONE);
            }

            if (record.getInsulin() != null) {
                slowInsulinLayout.setVisibility(View.VISIBLE);
                slowInsulinValue.setText(String.valueOf(record.getInsulin().getValue()));
            } else {
                slowInsulinLayout.setVisibility(View.GONE);
            }

            if (record.getMeal() != null) {
                carbsLayout.setVisibility(View.VISIBLE);

                // The carb unit is read once, so the formatted number and the unit label always
                // match.
                AppState.CarbUnit carbUnit = AppState.getInstance().getPrimaryConfig().getSettings().getCarbUnit();
                String carbs = CarbUnitConverter.formatCarbs(record.getMeal().getCarbs(), carbUnit);
                carbsValue.setText(carbs);

                // Any carb unit other than grammes gets the "ex" label.
                if(carbUnit  == AppState.CarbUnit.grammes)
                    carbsUnit.setText(App.getInstance().getContext().getString(R.string.g));
                else carbsUnit.setText(App.getInstance().getContext().getString(R.string.ex));
            } else {
                carbsLayout.setVisibility(View.GONE);
            }

            // All three slots are hidden first, so a reused row that earlier showed a record with
            // more pictures doesn't keep the extra ones.
            firstPicture.setVisibility(View.GONE);
            secondPicture.setVisibility(View.GONE);
            thirdPicture.setVisibility(View.GONE);

            // Shows the first min(size, 3) items; with 2 items the first two slots are visible and
            // the third stays hidden. Each item is cast to PictureData, so any other item type
            // throws ClassCastException.
            if (record.getItems() != null && !record.getItems().isEmpty()) {
                if (record.getItems().size() >= 1) {
                    firstPicture.setVisibility(View.VISIBLE);

                    Glide.with(itemView.getContext())
                            .load(((PictureData) record.getItems().get(0)).getPictureUrl())
                            .into(firstPicture);
                }

                if (record.getItems().size() >= 2) {
                    secondPicture.setVisibility(View.VISIBLE);

                    Glide.with(itemView.getContext())
                            .load(((PictureData) record.getItems().get(1)).getPictureUrl())
                            .into(secondPicture);
                }

                if (record.getItems().size() >= 3) {
                    thirdPicture.setVisibility(View.VISIBLE);

                    Glide.with(itemView.getContext())
                            .load(((PictureData) record.getItems().get(2)).getPictureUrl())
                            .into(thirdPicture);
                }
            }

            if (record.getWeight() != null) {
                weightLayout.setVisibility(View.VISIBLE);
                // Only the exact string "lbs" triggers conversion; any other setting shows the
                // stored value and the kg label.
                String weightType = AppState.getInstance().getPrimaryConfig().getSettings().getWeightUnit();

                float weight;
                if (weightType.equals("lbs")) {
                    // The stored weight is taken as kilograms.
                    weight = ImperialConverter.kgToLbs(record.getWeight());
                } else {
                    weight = record.getWeight();
                }

                weightValue.setText(String.valueOf(weight));
                // setText with an int uses it as a string resource id.
                weightUnit.setText(weightType.equals("lbs") ? R.string.lbs : R.string.kg);
            } else {
                weightLayout.setVisibility(View.GONE);
            }

            if (record.getBmi() != null) {
                bmiLayout.setVisibility(View.VISIBLE);
                // Rounds to one decimal: 24.46 becomes 244.6, rounds to 245, then gives 24.5.
                double value = Math.round(record.getBmi() * 10.0) / 10.0;
                bmiValue.setText(String.valueOf(value));
                bmiUnit.setText(R.string.bmi);
            } else {
                bmiLayout.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind, and each captures the current record, so a
            // reused row acts on the record it shows now.
            itemView.findViewById(R.id.icEdit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onEdit(record);
                            }
                        }
                    }
            );

            itemView.findViewById(R.id.icDelete).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Strings are read at click time from the row's context.
                            String confirmationTitle = itemView.getContext().getResources().getString(R.string.confirmation);
                            String areYouSureMsg = itemView.getContext().getResources().getString(R.string.are_you_sure_that_you_want_to_delete_this_record_and_all_the_data_associated_to_it);
                            String deleteButton = itemView.getContext().getResources().getString(R.string.delete);
                            String cancelButton = itemView.getContext().getResources().getString(R.string.cancel);
                            // Only the delete button gets an action; cancel is given null.
                            DialogManager.obtainInstance().showTwoButtonDialog(confirmationTitle, areYouSureMsg,
                                    deleteButton, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Keyed by server id. The success callback only logs
                                            // analytics: neither the adapter's list nor the row
                                            // changes here.
                                            DeleteRecordRequest request = new DeleteRecordRequest(record.getServerId(), new DeleteRecordRequest.DeleteRecordCallback() {
                                                @Override
                                                public void onComplete() {
                                                    // JSONObject.put declares JSONException, so this try
                                                    // is needed for the code to compile.
                                                    try {
                                                        JSONObject prop = new JSONObject();
                                                        prop.put("id", record.getServerId());
                                                        AnalyticsManager.Companion.getInstance().trackEvent("logbookScreen:del:record", prop);
                                                    } catch (JSONException e) {
                                                        //the event will be not registered
                                                    }
                                                }
                                            }, error -> {
                                                // The error value is ignored and a generic error
                                                // dialog is shown.
                                                DialogManager.obtainInstance().showError();
                                            });
                                            // The request object is only built above; nothing is
                                            // sent until this call.
                                            request.execute();
                                        }
                                    }, cancelButton, null);
                        }
                    }
            );
        }
    }
}
