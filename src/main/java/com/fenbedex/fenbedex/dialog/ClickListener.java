/*
 * Adapts a GlucoseSelectListener into a click listener that reports the glucose value fixed at
 * construction; a null listener makes the click do nothing.
 */
package com.fenbedex.fenbedex.dialog;

import android.view.View;

final class ClickListener implements View.OnClickListener {
    final PostGlucoseDialog.GlucoseSelectListener listener;
    final float glucose;

    ClickListener(PostGlucoseDialog.GlucoseSelectListener listener, float glucose) {
        this.listener = listener;
        this.glucose = glucose;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            listener.onGlucoseSelected(glucose);
        }
    }
}
