package com.fenbedex.fenbedex.monogram;

import android.content.Context;
import android.util.Log;

import java.io.File;

import me.shaohui.advancedluban.a;
import me.shaohui.advancedluban.d_2;

public class ImageCompressor {

  /**
   * The result reaches the caller only through callback, which may be null.
   */
  public static void compressImage(Context context, File photo, int maxSize, CompressCallback callback) {
    a photoCompressor = a.b(context, photo);
    photoCompressor.h(10000);
    photoCompressor.g(1920);
    photoCompressor.i(1080);
    photoCompressor.f(4);

    photoCompressor.e(new d_2() {
      @Override
      public void onStart() {
        Log.i("ImageCompressUtils", "start compress");
      }

      @Override
      public void a(File file) {
        Log.i("ImageCompressUtils", file.getAbsolutePath());
        if (callback != null) callback.onCompressed(file);
      }

      @Override
      public void b(Throwable e) {
        // On failure the callback is never invoked.
        e.printStackTrace();
      }
    });
  }

  public interface CompressCallback {
    void onCompressed(File compressedPhoto);
  }
}
