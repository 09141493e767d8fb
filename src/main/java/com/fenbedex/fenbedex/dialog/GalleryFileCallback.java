/*
 * Finishes the gallery path: after ImageCompressor completes, it passes the compressed file's
 * absolute path to the PictureListener and only then dismisses the dialog, so the dialog stays
 * open during compression.
 */
package com.fenbedex.fenbedex.dialog;

import com.fenbedex.fenbedex.monogram.ImageCompressor;

import java.io.File;

final class GalleryFileCallback implements ImageCompressor.CompressCallback {
    final GalleryShutterCallback shutterCallback;

    GalleryFileCallback(GalleryShutterCallback shutterCallback) {
        this.shutterCallback = shutterCallback;
    }

    @Override
    public final void onCompressed(File fd) {
        this.shutterCallback.clickListener.listener.onPictureSelected(fd.getAbsolutePath());
        this.shutterCallback.clickListener.dialog.dismissFade();
    }
}
