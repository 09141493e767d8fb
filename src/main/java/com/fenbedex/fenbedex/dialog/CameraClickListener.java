/*
 * Camera button handler for TakePictureDialog. On click it builds a request from the activity, or
 * from the fragment when no activity is given. It attaches a CameraShutterCallback, which
 * compresses the returned file and reports its path. It also stores the request object on the
 * dialog, so the dialog's onActivityResult can forward results to it.
 */
package com.fenbedex.fenbedex.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talravex.shutter_android.a;
import com.talravex.shutter_android.b.d_2;

final class CameraClickListener implements View.OnClickListener {
    final TakePictureDialog dialog;
    final Activity activity;
    final Fragment fragment;
    final int maxSize;
    final TakePictureDialog.PictureListener listener;
    final Context context;

    CameraClickListener(TakePictureDialog dialog, Activity activity, Fragment fragment, TakePictureDialog.PictureListener listener, Context context, int maxSize) {
        this.dialog = dialog;
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.context = context;
        this.maxSize = maxSize;
    }

    @Override
    public final void onClick(View v) {
        // The activity wins when both are set. When neither is set, builder stays null, and so
        // does the object stored on the dialog below.
        a.b builder = null;
        if (activity != null) {
            builder = a.a.a(this.activity);
        } else if (fragment != null) {
            builder = a.a.b(this.fragment);
        }
        final TakePictureDialog dialog = this.dialog;
        d_2 camera = null;
        if (builder != null) {
            camera = builder.h();
            if (camera != null) {
                camera.f();
                camera.e(new CameraShutterCallback(this));
            }
        }
        // This runs even when camera is null and overwrites any earlier object, so
        // TakePictureDialog.onActivityResult then returns false.
        TakePictureDialog.setShutterListener(dialog, camera);
    }
}
