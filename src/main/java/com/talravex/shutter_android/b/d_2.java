package com.talravex.shutter_android.b;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

/**
 * Camera request: the camera app writes the photo straight into the file, shared through the app's
 * FileProvider.
 */
public final class d_2 extends ShutterBuilder {
    public d_2(Activity activity, Fragment fragment) {
        super(activity, fragment, 7001);
    }

    @Override
    Intent intent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    void save(Intent data) {
    }
}
