/*
 * Single-button dialog that fills the title, subtitle and positive button text of its layout, and
 * hands the click handler to BaseDialog through positiveListener.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;

public final class OneActionDialog extends BaseDialog {
    public OneActionDialog(Context context, String title, String subtitle,
                           String positiveText, View.OnClickListener onClicPositive) {
        super(context, R.style.Dialog);
        // The layout id and handler are assigned before initViews(context), and rootView is read
        // only after that call; keep that order when editing.
        layoutResId = R.layout.dialog_common_one_action;
        positiveListener = onClicPositive;
        initViews(context);
        final View v = rootView;
        final TextView labelTitle = v.findViewById(R.id.title);
        final TextView labelSubtitle = v.findViewById(R.id.subtitle);
        labelTitle.setText(title);
        labelSubtitle.setText(subtitle);

        final TextView btnPositive = v.findViewById(R.id.btnPositive);
        btnPositive.setText(positiveText);
    }
}
