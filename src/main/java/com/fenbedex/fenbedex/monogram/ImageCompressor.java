/*
 * Compresses a photo asynchronously with Luban, capped at the given size and at 1920 high by 1080
 * wide, and passes the resulting file to the callback on success. On error the stack trace is only
 * printed and the callback is not called.
 */
package com.fenbedex.fenbedex.monogram;

import android.content.Context;
import android.util.Log;

import java.io.File;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

public class ImageCompressor {

  public static void compressImage(Context context, File photo, int maxSize, CompressCallback callback) {
    Luban photoCompressor = Luban.compress(context, photo);
    photoCompressor.setMaxSize(maxSize);
    photoCompressor.setMaxHeight(1920);
    photoCompressor.setMaxWidth(1080);
    photoCompressor.putGear(Luban.CUSTOM_GEAR);

    photoCompressor.launch(new OnCompressListener() {
      @Override
      public void onStart() {
        Log.i("ImageCompressUtils", "start compress");
      }

      @Override
      public void onSuccess(File file) {
        Log.i("ImageCompressUtils", file.getAbsolutePath());
        // A null callback is allowed, in which case the compressed file is only logged.
        if (callback != null) callback.onCompressed(file);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }
    });
  }

  public interface CompressCallback {
    void onCompressed(File compressedPhoto);
  }
}
