/*
 * Gallery button handler for TakePictureDialog, parallel to the camera handler. It builds a
 * request from the activity, or from the fragment when no activity is given, and attaches a
 * GalleryShutterCallback. It records the request object on the dialog so that onActivityResult can
 * forward results to it.
 */
package com.fenbedex.fenbedex.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talravex.shutter_android.b.a;

final class GalleryClickListener implements View.OnClickListener {
    final TakePictureDialog dialog;
    final Activity activity;
    final Fragment fragment;
    final int maxSize;
    final TakePictureDialog.PictureListener listener;
    final Context context;

    GalleryClickListener(TakePictureDialog dialog,Activity activity,Fragment fragment, TakePictureDialog.PictureListener listener, Context context, int maxSize){
        this.dialog = dialog;
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.context = context;
        this.maxSize = maxSize;
    }

    @Override
    public final void onClick(View v) {
        // The fully qualified name is needed because the simple name a refers to the imported type
        // here, not the package used for the builder. When neither activity nor fragment is set,
        // the stored object ends up null.
        com.talravex.shutter_android.a.b builder = null;
        if (activity != null) {
            builder = com.talravex.shutter_android.a.a.a(this.activity);
        } else if (fragment != null) {
            builder = com.talravex.shutter_android.a.a.b(this.fragment);
        }
        final TakePictureDialog dialog = this.dialog;
        a gallery = null;
        if (builder != null) {
            gallery = builder.e();
            if (gallery != null) {
                gallery.f();
                gallery.e(new GalleryShutterCallback(this));
            }
        }
        TakePictureDialog.setShutterListener(dialog, gallery);
    }
}
