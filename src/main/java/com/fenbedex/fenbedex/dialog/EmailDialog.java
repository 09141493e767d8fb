/*
 * Shows a two-button dialog with a given title; each button runs its listener and then fades the
 * dialog out through BaseDialog.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;

public final class EmailDialog extends BaseDialog {

    public EmailDialog(Context context, String title,
                       View.OnClickListener onPositive, View.OnClickListener onNegative) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_email;
        // Both listeners must be assigned before initViews, which binds them to the buttons.
        this.positiveListener = onPositive;
        this.negativeListener = onNegative;

        initViews(context);

        TextView tvTitle = rootView.findViewById(R.id.title);
        tvTitle.setText(title);
    }
}
