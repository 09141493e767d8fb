/*
 * Shows a glucose value formatted through AppUtils, with the unit taken from the primary
 * configuration's unit settings. The positive button reports the same value to a
 * GlucoseSelectListener through ClickListener, and then BaseDialog fades the dialog out.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;

public final class PostGlucoseDialog extends BaseDialog {

    public interface GlucoseSelectListener {
        void onGlucoseSelected(float glucose);
    }

    public PostGlucoseDialog(Context context, float glucose, GlucoseSelectListener listener) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_post_glucose;
        this.positiveListener = new ClickListener(listener, glucose);

        initViews(context);

        AppState dm = AppState.getInstance();
        Enum unit = dm.getPrimaryConfig().getUnitSettings().getGlucoseUnit();

        TextView tvGlucose = rootView.findViewById(R.id.valueGlucose);
        tvGlucose.setText(AppUtils.formatGlucose(glucose, false));

        TextView unitsGlucose = rootView.findViewById(R.id.unitsGlucose);
        // The unit is displayed by its toString text.
        unitsGlucose.setText(unit.toString());
    }
}
