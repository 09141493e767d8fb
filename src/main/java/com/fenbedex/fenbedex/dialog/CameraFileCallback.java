/*
 * Last step of the camera path: once ImageCompressor finishes, it passes the compressed file's
 * absolute path to the PictureListener held by the originating CameraClickListener.
 */
package com.fenbedex.fenbedex.dialog;

import com.fenbedex.fenbedex.monogram.ImageCompressor;

import java.io.File;

final class CameraFileCallback implements ImageCompressor.CompressCallback {
    final CameraShutterCallback shutterCallback;

    CameraFileCallback(CameraShutterCallback shutterCallback) {
        this.shutterCallback = shutterCallback;
    }

    @Override
    public final void onCompressed(File file) {
        this.shutterCallback.clickListener.listener.onPictureSelected(file.getAbsolutePath());
    }
}
