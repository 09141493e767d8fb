/*
 * Receives the camera outcome for CameraClickListener. On success it starts compressing the file
 * named by the payload value; on error it only closes the dialog.
 */
package com.fenbedex.fenbedex.dialog;

import com.fenbedex.fenbedex.monogram.ImageCompressor;
import com.talravex.shutter_android.b.b;
import com.talravex.shutter_android.model.Payload;

import java.io.File;

final class CameraShutterCallback implements b {
    final CameraClickListener clickListener;

    CameraShutterCallback(CameraClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a(Payload shutterResult) {
        if (clickListener.listener != null) {
            ImageCompressor.compressImage(clickListener.context, (new File(shutterResult.getValue())), clickListener.maxSize, new CameraFileCallback(this));
        }
        // The dialog is dismissed right after compression starts, without waiting for
        // CameraFileCallback, whereas the gallery path dismisses in its file callback.
        clickListener.dialog.dismissFade();
    }

    @Override
    public void b(String s, Throwable throwable) {
        clickListener.dialog.dismissFade();
    }
}
