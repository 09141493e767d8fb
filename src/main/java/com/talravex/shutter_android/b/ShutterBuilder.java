/*
 * Base for a picture request started from an activity or a fragment; subclasses supply the intent
 * and save the returned data into file. e() stores the callback, names a new file in dir and
 * starts the intent. onActivityResult ignores other request codes, reports a cancellation, or
 * calls save and hands the file path to the callback. Calling f() before e() switches dir from the
 * cache folder to the app's external pictures folder.
 */
package com.talravex.shutter_android.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.talravex.shutter_android.exception.ShutterError;
import com.talravex.shutter_android.model.Payload;

import java.io.File;
import java.io.IOException;

/**
 * Starts one picture request from the activity or fragment and answers its result with a file in
 * the app's cache, or its private external pictures folder after f().
 */
abstract class ShutterBuilder implements c_2 {
    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;
    final Context context;
    File dir;
    File file;
    private b callback;

    ShutterBuilder(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
        // Requires a non-null activity or fragment; the fragment must be attached, or
        // requireContext throws.
        context = activity != null ? activity : fragment.requireContext();
        dir = context.getCacheDir();
    }

    abstract Intent intent();

    abstract void save(Intent data) throws IOException;

    public void f() {
        dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public void e(b callback) {
        this.callback = callback;
        // The name is fixed here, before save runs, so save writes to the path the callback later
        // receives.
        file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (activity != null) {
            activity.startActivityForResult(intent(), requestCode);
        } else {
            fragment.startActivityForResult(intent(), requestCode);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            // Returning false lets the caller pass the result on to another handler.
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.b("User cancelled", new ShutterError("User cancelled"));
            return true;
        }
        try {
            save(data);
            callback.a(new Payload(file.getAbsolutePath()));
        } catch (IOException e) {
            callback.b(e.getMessage(), e);
        }
        return true;
    }
}
