/*
 * Picture-source dialog with camera and gallery buttons. Each button is wired to a click listener
 * that receives this dialog, the activity or fragment, the listener and maxSize. The clicked
 * listener stores its request object here through setShutterListener. The host must forward its
 * onActivityResult calls to this dialog so the result reaches that object while the dialog is
 * showing.
 */
package com.fenbedex.fenbedex.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenbedex.fenbedex.R;
import com.talravex.shutter_android.b.c_2;

public final class TakePictureDialog extends BaseDialog {
    public interface PictureListener {
        void onPictureSelected(String filePath);
    }

    public TakePictureDialog(Activity activity, int maxSize, PictureListener listener) {
        super(activity,R.style.Dialog);
        setupButtons(activity, activity,null, maxSize, listener);
    }

    public TakePictureDialog(Fragment fragment, int maxSize, PictureListener listener) {
        // In the fragment form the context comes from fragment.getContext(), so the fragment must
        // be attached when this dialog is constructed.
        super(fragment.getContext(), R.style.Dialog);
        setupButtons(fragment.getContext(), null, fragment, maxSize, listener);
    }

    private void setupButtons(final Context context, final Activity activity, final Fragment fragment, final int maxSize, final PictureListener listener) {
        layoutResId = R.layout.dialog_take_picture;
        // The negative button just closes the dialog; like the layout id, it is set before
        // initViews.
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFade();
            }
        };
        initViews(context);
        final View v = rootView;
        TextView btnCamera = v.findViewById(R.id.btnFromCamera);
        btnCamera.setOnClickListener(new CameraClickListener(this, activity, fragment, listener, context, maxSize));
        TextView btnGallery = v.findViewById(R.id.btnFromGallery);
        btnGallery.setOnClickListener(new GalleryClickListener(this,activity,fragment,listener,context,maxSize));
    }
    ///////////////////////////////////////////////////
    // Shutter
    ///////////////////////////////////////////////////
    private c_2 shutterListener;

    /**
     * Package-level setter used by both click listeners. Each click replaces the previous object,
     * possibly with null.
     */
    static void setShutterListener(TakePictureDialog dialog, c_2 handler) {
        dialog.shutterListener = handler;
    }

    /**
     * Returns true only when the dialog is showing, a shutter object is set and that object
     * reports the result as handled. Any exception it throws is swallowed and reported as false.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isShowing()) {
            if (shutterListener != null) {
                try {
                    return shutterListener.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }
}
