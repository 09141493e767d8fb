// Stand-in for Advanced-Luban (me.shaohui.advancedluban), not served by any reachable registry: only what Fenbedex calls.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Scales an image file down into the given bounds and writes it as a JPEG of at most the given size. */
public class Luban {
    public static final int CUSTOM_GEAR = 4;

    private final Context mContext;
    private final File mFile;
    private int mMaxSize, mMaxWidth, mMaxHeight, mGear;

    private Luban(Context context, File file) {
        mContext = context;
        mFile = file;
    }

    public static Luban compress(Context context, File file) { return new Luban(context, file); }

    /** In KB. */
    public Luban setMaxSize(int size) { mMaxSize = size; return this; }

    public Luban setMaxWidth(int width) { mMaxWidth = width; return this; }

    public Luban setMaxHeight(int height) { mMaxHeight = height; return this; }

    /** The size and bound limits apply only with CUSTOM_GEAR. */
    public Luban putGear(int gear) { mGear = gear; return this; }

    /** Compresses on the calling thread; the result goes to listener. */
    public void launch(OnCompressListener listener) {
        listener.onStart();
        File out;
        try {
            out = compressFile();
        } catch (IOException | RuntimeException e) {
            listener.onError(e);
            return;
        }
        listener.onSuccess(out);
    }

    private File compressFile() throws IOException {
        // Any gear other than CUSTOM_GEAR only re-encodes the image at full size and quality 90
        // here, whereas in the library the other gears choose their own target size and quality.
        boolean custom = mGear == CUSTOM_GEAR;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        int w = options.outWidth, h = options.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("Not an image: " + mFile);
        float scale = 1f;
        if (custom && mMaxWidth > 0) scale = Math.min(scale, mMaxWidth / (float) w);
        if (custom && mMaxHeight > 0) scale = Math.min(scale, mMaxHeight / (float) h);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 * scale <= 1f) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (bitmap == null) throw new IOException("Cannot decode " + mFile);
        int tw = Math.max(1, Math.round(w * scale)), th = Math.max(1, Math.round(h * scale));
        if (bitmap.getWidth() != tw || bitmap.getHeight() != th) bitmap = Bitmap.createScaledBitmap(bitmap, tw, th, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (custom && mMaxSize > 0 && bytes.size() > mMaxSize * 1024 && quality > 10) {
            bytes.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = new File(mContext.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
        }
        return out;
    }
}
