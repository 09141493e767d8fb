/*
 * Two-button confirmation dialog that fills the title, subtitle and both button texts, leaving
 * both click handlers to BaseDialog through positiveListener and negativeListener.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;

public final class TwoActionDialog extends BaseDialog {
    public TwoActionDialog(Context context, String title, String subtitle,
                           String positiveText, View.OnClickListener onClicPositive,
                           String negativeText, View.OnClickListener onClicNegative) {
        super(context, R.style.Dialog);
        layoutResId = R.layout.dialog_common_two_action;
        // Both handlers and the layout id are assigned before initViews(context). The view lookups
        // happen only after that call, because they read rootView.
        positiveListener = onClicPositive;
        negativeListener = onClicNegative;
        initViews(context);
        final View v = rootView;
        final TextView labelTitle = v.findViewById(R.id.title);
        final TextView labelSubtitle = v.findViewById(R.id.subtitle);
        labelTitle.setText(title);
        labelSubtitle.setText(subtitle);

        final TextView btnPositive = v.findViewById(R.id.btnPositive);
        btnPositive.setText(positiveText);


        final TextView btnNegative = v.findViewById(R.id.btnNegative);
        btnNegative.setText(negativeText);
    }
}
