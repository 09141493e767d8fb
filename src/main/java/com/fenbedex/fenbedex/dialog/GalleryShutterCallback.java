/*
 * Receives the gallery outcome for GalleryClickListener. When a listener is set, it compresses the
 * file named by the payload value and leaves dismissal to GalleryFileCallback. Without a listener,
 * and on error, it closes the dialog at once.
 */
package com.fenbedex.fenbedex.dialog;

import com.fenbedex.fenbedex.monogram.ImageCompressor;
import com.talravex.shutter_android.b.b;
import com.talravex.shutter_android.model.Payload;

import java.io.File;

final class GalleryShutterCallback implements b {
    final GalleryClickListener clickListener;

    GalleryShutterCallback(GalleryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a(Payload shutterResult) {
        if (clickListener.listener != null) {
            ImageCompressor.compressImage(clickListener.context, (new File(shutterResult.getValue())), clickListener.maxSize, new GalleryFileCallback(this));
        } else {
            clickListener.dialog.dismissFade();
        }
    }

    @Override
    public void b(String s, Throwable throwable) {
        clickListener.dialog.dismissFade();
    }
}
