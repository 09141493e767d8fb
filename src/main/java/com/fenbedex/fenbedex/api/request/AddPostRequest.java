/*
 * Sends a glycemia, text or picture post to the server and, on success, fetches the posts again to
 * hand one back as the added post. Each constructor calls sendPost, which shows the loader on the
 * calling thread and then builds the JSON body and calls execute on a new background thread, since
 * the picture is decoded and encoded there. Failures on that thread are posted to the main looper.
 * onError dismisses the loader before passing the message to the base class. onSuccess chains a
 * GetPostsRequest whose errors come back here through AddPostErrorListener.
 */
package com.fenbedex.fenbedex.api.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.e.g.Post;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public final class AddPostRequest extends CompressedRequest {
    /**
     * Set on the worker thread in sendPost, so it stays null until that thread has run.
     */
    private AddPostCallback callback = null;

    public interface AddPostCallback {
        void onPostAdded(Post post);
    }

    public AddPostRequest(Float glycemia,
                   final AddPostCallback callback,
                   final WebservicesManager.ErrorListener errorListener) {
        super();
        sendPost(glycemia, null, null, callback, errorListener);
    }

    public AddPostRequest(String text,
                   final AddPostCallback callback,
                   final WebservicesManager.ErrorListener errorListener) {
        super();
        sendPost(null, text, null, callback, errorListener);
    }

    public AddPostRequest(String text, String picturePath,
                   final AddPostCallback callback,
                   final WebservicesManager.ErrorListener errorListener) {
        super();
        sendPost(null, text, picturePath, callback, errorListener);
    }

    /**
     * Only one branch fills the body. A glycemia wins over a picture, and a picture wins over
     * plain text. If all three are null, no post_type is added and execute still runs with an
     * empty body.
     */
    private void sendPost(final Float glycemia, final String text, final String picturePath,
                          final AddPostCallback callback, final WebservicesManager.ErrorListener errorListener) {
        DialogManager.Companion.getInstance().showLoader();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The action, listener and callback are assigned inside run, so the
                    // constructor returns before they are set.
                    action = "ADD_POST";
                    AddPostRequest.this.errorListener = errorListener;
                    AddPostRequest.this.callback = callback;
                    body = new JSONObject();
                    if (glycemia != null) {
                        body.put("post_type", AppState.ContentType.glycemia);
                        body.put("glycemia", glycemia);
                    } else if (picturePath != null) {
                        body.put("post_type", AppState.ContentType.picture);
                        // Glide decodes the file scaled to fit within 1024 by 1024 pixels while
                        // keeping its aspect ratio. submit returns a future whose get blocks this
                        // worker thread until the bitmap is ready.
                        FutureTarget<Bitmap> target = Glide.with(App.getInstance().getContext())
                                .asBitmap()
                                .load(new File(picturePath))
                                .apply(new RequestOptions().override(1024, 1024).fitCenter())
                                .submit();
                        byte[] byteArray;
                        try {
                            Bitmap image = target.get();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 100 does not change the
                            // output.
                            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byteArray = baos.toByteArray();
                        } finally {
                            // The target is cleared even when decoding throws, which releases it
                            // to Glide. The exception then reaches the outer catch.
                            Glide.with(App.getInstance().getContext()).clear(target);
                        }
                        // NO_WRAP keeps the Base64 text free of line breaks inside the JSON
                        // string.
                        body.put("picture_base64", Base64.encodeToString(byteArray, Base64.NO_WRAP));
                        // A caption is optional on picture posts.
                        if (text != null) {
                            body.put("message", text);
                        }
                    } else if (text != null) {
                        body.put("post_type", AppState.ContentType.text);
                        body.put("message", text);
                    }
                    execute(false);
                } catch (final Exception e) {
                    // Any failure from building the body, decoding the image or execute is moved
                    // to the main thread before the loader and error handling are touched.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.Companion.getInstance().fadeOutAndDismiss();
                            onError(e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onError(String message) {
        final String msg = message;
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
        super.onError(msg);
    }

    /**
     * Overridden with an empty body, so calling start on this request does nothing. Sending
     * happens only through sendPost.
     */
    @Override
    public void start() {
    }

    /**
     * The add response itself is not read. Instead the posts are requested again, and element 0 of
     * the returned list is reported as the new post after the loader is dismissed.
     */
    @Override
    public void onSuccess(JSONObject response) {
        new GetPostsRequest(new GetPostsRequest.PostsCallback() {
            @Override
            public void onSuccess(ArrayList<Post> posts) {
                DialogManager.Companion.getInstance().fadeOutAndDismiss();
                callback.onPostAdded(posts.get(0));
            }
        }, new AddPostErrorListener(AddPostRequest.this)).execute(false);
    }
}
