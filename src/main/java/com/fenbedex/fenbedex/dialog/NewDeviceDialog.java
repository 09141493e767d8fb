/*
 * Shows a two-button alert with a subtitle from a string resource and an image loaded through
 * Glide. The two constructors differ only in the image argument, a resource id or a string, which
 * goes straight to Glide's load. Both buttons run their listener and then fade the dialog out.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;

public final class NewDeviceDialog extends BaseDialog {

    public NewDeviceDialog(Context context, int subtitle, int image,
                           View.OnClickListener onPositive, View.OnClickListener onNegative) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.alert_new_device;
        this.positiveListener = onPositive;
        this.negativeListener = onNegative;

        initViews(context);

        TextView subtitleLabel = rootView.findViewById(R.id.subtitle);
        // subtitle is an int, so setText resolves it as a string resource id.
        subtitleLabel.setText(subtitle);

        ImageView imageView = rootView.findViewById(R.id.image);
        Glide.with(context).load(image).into(imageView);
    }

    public NewDeviceDialog(Context context, int subtitle, String image,
                           View.OnClickListener onPositive, View.OnClickListener onNegative) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.alert_new_device;
        this.positiveListener = onPositive;
        this.negativeListener = onNegative;

        initViews(context);

        TextView subtitleLabel = rootView.findViewById(R.id.subtitle);
        subtitleLabel.setText(subtitle);

        ImageView imageView = rootView.findViewById(R.id.image);
        Glide.with(context).load(image).into(imageView);
    }
}
