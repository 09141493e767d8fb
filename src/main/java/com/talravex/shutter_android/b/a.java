/*
 * Builds the image-picking request for ShutterBuilder under request code 7002 and, given the
 * picker's result, copies the chosen content into the inherited file.
 */
package com.talravex.shutter_android.b;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.apache.commons.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gallery request: the picked image is copied into the file.
 */
public final class a extends ShutterBuilder {
    public a(Activity activity, Fragment fragment) {
        super(activity, fragment, 7002);
    }

    @Override
    Intent intent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    @Override
    void save(Intent data) throws IOException {
        // The stream is opened from the result's data URI through the inherited context, and
        // try-with-resources closes it even when the copy fails.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            FileUtils.copyInputStreamToFile(in, file);
        }
    }
}
