/*
 * Shows a single-wheel picker over a list of arbitrary objects, each labelled by its toString,
 * with caller-supplied title, subtitle and button texts. The wheel value is an index into the
 * list. The positive button returns the object at that index to an ObjectSelectListener before
 * fading out. hideNegativeButton turns it into a one-button dialog.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;

import java.util.ArrayList;

public final class ObjectPickerDialog extends BaseDialog {

    public interface ObjectSelectListener {

        void onObjectSelected(Object object);

    }

    private final NumberPicker objectPicker;

    public ObjectPickerDialog(Context context, ArrayList<?> objects, int currentIndex,
                              String title, String subtitle, String positiveButtonTitle,
                              ObjectSelectListener listener, String negativeButtonTitle,
                              View.OnClickListener onClicNegative) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_object_picker;
        this.negativeListener = onClicNegative;

        initViews(context);

        TextView labelTitle = rootView.findViewById(R.id.title);
        labelTitle.setText(title);

        TextView labelSubtitle = rootView.findViewById(R.id.subtitle);
        labelSubtitle.setText(subtitle);

        TextView btnPositive = rootView.findViewById(R.id.btnPositive);
        btnPositive.setText(positiveButtonTitle);

        TextView btnNegative = rootView.findViewById(R.id.btnNegative);
        btnNegative.setText(negativeButtonTitle);

        View v = rootView.findViewById(R.id.picker);
        objectPicker = (NumberPicker)v;
        // Wheel values are list indexes 0 to size - 1, so currentIndex should lie in that range;
        // wrapping is off, so the wheel stops at the ends.
        objectPicker.setMinValue(0);
        objectPicker.setMaxValue(objects.size() - 1);
        objectPicker.setWrapSelectorWheel(false);

        String[] typesData = new String[objects.size()];
        for (int i = 0, l = objects.size(); i < l; i++) {
            typesData[i] = objects.get(i).toString();
        }

        objectPicker.setDisplayedValues(typesData);
        objectPicker.setValue(currentIndex);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // Returns the original list element, not its label.
                    listener.onObjectSelected(objects.get(objectPicker.getValue()));
                }
                dismissFade();
            }
        });
    }

    /**
     * Can be called at any time after construction, since the constructor sets rootView. The
     * positive button gets a fully rounded background because it now stands alone.
     */
    public final void hideNegativeButton() {
        View btnNegative = rootView.findViewById(R.id.btnNegative);
        btnNegative.setVisibility(View.GONE);

        View separatorActions = rootView.findViewById(R.id.separatorActions);
        separatorActions.setVisibility(View.GONE);

        View btnPositive = rootView.findViewById(R.id.btnPositive);
        btnPositive.setBackgroundResource(R.drawable.btn_white_round);
    }
}
