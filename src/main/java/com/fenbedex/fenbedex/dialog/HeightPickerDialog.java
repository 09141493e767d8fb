/*
 * Shows a two-wheel height picker that works either in centimetres with one decimal place or in
 * feet and inches. setupPickers sets the wheel ranges, labels and starting values for the unit and
 * records the active unit in isCm; update reruns it on an open dialog. The positive button reads
 * both wheels and builds a display string and a value in centimetres, converting feet and inches
 * through ImperialConverter. It passes both to the listener before fading out.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.monogram.FeetInches;
import com.fenbedex.fenbedex.monogram.ImperialConverter;

public final class HeightPickerDialog extends BaseDialog {

    private final NumberPicker intPicker;
    private final NumberPicker decimalPicker;

    private final TextView unitLabel1;
    private final TextView unitLabel2;

    private final TextView positiveButton;

    /**
     * Read when the positive button is tapped, so a later update call changes how the wheels are
     * interpreted.
     */
    private boolean isCm;

    public interface HeightSelectListener {

        void onHeightSelected(String heightStr, float heightCm);
    }

    public HeightPickerDialog(Context context, String unit, float height, HeightSelectListener listener,
                              View.OnClickListener onClicNegative) {

        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_height_picker;
        this.negativeListener = onClicNegative;

        initViews(context);

        View v = rootView.findViewById(R.id.intPicker);
        intPicker = (NumberPicker) v;

        v = rootView.findViewById(R.id.decimalPicker);
        decimalPicker = (NumberPicker) v;

        v = rootView.findViewById(R.id.tvMark1);
        unitLabel1 = (TextView) v;
        v = rootView.findViewById(R.id.tvMark2);
        unitLabel2 = (TextView) v;

        v = rootView.findViewById(R.id.btnPositive);
        positiveButton = (TextView) v;
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // Produces text such as 172.5 in cm or 5'11" in feet and inches.
                    String heightStr = String.format(isCm ? "%1$d.%2$d" : "%1$d'%2$d\"", intPicker.getValue(), decimalPicker.getValue());
                    // In cm the second wheel holds tenths, so 172 and 5 give 172 + 5 / 10 = 172.5.
                    float finalHeight = isCm ? intPicker.getValue() + decimalPicker.getValue() / 10f :
                            ImperialConverter.INSTANCE.feetInchesToCm(intPicker.getValue(), decimalPicker.getValue());
                    listener.onHeightSelected(heightStr, finalHeight);
                }
                dismissFade();
            }
        });
        setupPickers(unit, height);
    }

    /**********
     * Update the layout 's components with a new height.
     * @param unit the new unit.
     * @param height the new height.
     */
    public void update(String unit, float height) {
        setupPickers(unit, height);
    }

    private void setupPickers(String unit, float height) {
        // Any unit other than exactly "cm" is treated as feet and inches.
        isCm = "cm".equals(unit);
        // Old labels are cleared first so the previous unit's array is not held against the new
        // range while min and max change.
        intPicker.setDisplayedValues(null);
        decimalPicker.setDisplayedValues(null);

        // Ranges are 50 to 300 cm with tenths 0 to 9, or 1 to 9 feet with inches 0 to 12.
        intPicker.setMinValue(isCm ? 50 : 1);
        intPicker.setMaxValue(isCm ? 300 : 9);
        intPicker.setWrapSelectorWheel(true);

        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(isCm ? 9 : 12);
        decimalPicker.setWrapSelectorWheel(true);

        // Label count is max minus min plus one: 300 - 50 + 1 = 251 for cm and 9 - 1 + 1 = 9 for
        // feet.
        int length = (isCm ? 250 : 8) + 1;
        String[] intData = new String[length];
        for (int i = 0; i < length; i++) {
            intData[i] = String.valueOf(intPicker.getMinValue() + i);
        }
        intPicker.setDisplayedValues(intData);

        length = (isCm ? 9 : 12) + 1;
        String[] decimalData = new String[length];
        for (int i = 0; i < length; i++) {
            decimalData[i] = String.valueOf(decimalPicker.getMinValue() + i);
        }
        decimalPicker.setDisplayedValues(decimalData);

        if (isCm) {
            // Heights under 50 cm, including zero for an unset height, start the wheels at 150.0.
            if (height < 50) {
                intPicker.setValue(150);
                decimalPicker.setValue(0);
            } else {
                int tenths = Math.round(height * 10);
                intPicker.setValue(tenths / 10);
                // Example: 172.46 gives round(1724.6) = 1725, so 172 and 5.
                decimalPicker.setValue(tenths % 10);
            }
            unitLabel1.setText(".");
            unitLabel2.setVisibility(View.GONE);
        } else {
            FeetInches fi = ImperialConverter.INSTANCE.cmToFeetAndInches(height);

            // Zero feet would fall below the wheel minimum of 1, so it is shown as 1.
            intPicker.setValue(fi.getFeet() != 0 ? fi.getFeet() : 1);
            decimalPicker.setValue(fi.getInches() != 0 ? fi.getInches() : 0);
            unitLabel1.setText("'");
            unitLabel2.setVisibility(View.VISIBLE);
            unitLabel2.setText("\"");
        }
    }
}
