/*
 * Posts one of three kinds of content to a club: a glycemia value, a picture with optional text,
 * or plain text. A loader is shown at once, and a worker thread builds the JSON body, turning a
 * picture file into Base64 PNG, then sends the request itself. On success a GET_POSTS request
 * fetches the feed and its first post is handed to the callback. Failures dismiss the loader
 * before reaching the error listener.
 */
package com.fenbedex.fenbedex.api.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AppState.ContentType;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public final class AddClubPostRequest extends CompressedRequest {
    private ClubPostCallback callback;

    public AddClubPostRequest(int clubId, Float glycemia, ClubPostCallback callback, WebservicesManager.ErrorListener errorListener) {
        super();

        createPost(clubId, glycemia, null, null, callback, errorListener);
    }

    public AddClubPostRequest(int clubId, String text, ClubPostCallback callback, WebservicesManager.ErrorListener errorListener) {
        super();

        createPost(clubId, null, text, null, callback, errorListener);
    }

    public AddClubPostRequest(int clubId, String text, String picture_path, ClubPostCallback callback, WebservicesManager.ErrorListener errorListener) {
        super();

        createPost(clubId, null, text, picture_path, callback, errorListener);
    }

    /**
     * The fields are assigned inside the thread, so callback and errorListener are only in place
     * once run() has started.
     */
    private void createPost(final int clubId, final Float glycemia, final String message, final String picture_path,
                            final ClubPostCallback callback, final WebservicesManager.ErrorListener errorListener) {
        DialogManager.Companion.getInstance().showLoader();

        // La imagen se carga y codifica fuera del hilo principal
        new Thread() {
            @Override
            public void run() {
                try {
                    action = "ADD_CLUB_POST";
                    AddClubPostRequest.this.errorListener = errorListener;
                    AddClubPostRequest.this.callback = callback;
                    body = new JSONObject();
                    body.put("club_id", clubId);

                    // A non-null glycemia wins over picture and text, and a picture path wins over
                    // text. If all three are null, the body holds only club_id and no post_type,
                    // and it is still sent.
                    if (glycemia != null) {
                        body.put("post_type", ContentType.glycemia);
                        body.put("glycemia", glycemia);
                    }
                    else if (picture_path != null) {
                        body.put("post_type", ContentType.picture);

                        // The file is decoded and scaled to fit inside 1024×1024 while keeping its
                        // aspect ratio. get() blocks until that finishes.
                        FutureTarget<Bitmap> ft = Glide.with(App.getInstance().getContext()).asBitmap().load(new File(picture_path)).apply(new RequestOptions().override(1024, 1024).fitCenter()).submit();
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        try {
                            Bitmap pp = ft.get();
                            pp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        } finally {
                            // Clearing in finally releases Glide's bitmap even when get() or
                            // compress() throws.
                            Glide.with(App.getInstance().getContext()).clear(ft);
                        }
                        byte[] pic = bs.toByteArray();
                        // NO_WRAP keeps the Base64 text on a single line inside the JSON string.
                        body.put("picture_base64", Base64.encodeToString(pic, Base64.NO_WRAP));
                        if (message != null) body.put("message", message);
                    }
                    else if (message != null) {
                        body.put("post_type", ContentType.text);
                        body.put("message", message);
                    }

                    // The progress flag is false; the loader shown above stays up until
                    // onSuccess's follow-up request or onError dismisses it.
                    execute(false);
                } catch (Exception ignored) {
                    // Errors are posted to the main looper so the dialog is dismissed and the
                    // listener called on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.Companion.getInstance().fadeOutAndDismiss();
                            onError(ignored.toString());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The worker thread in createPost already sends the request, so start() is empty and calling
     * it sends nothing.
     */
    @Override
    public void start() {

    }

    @Override
    public void onSuccess(JSONObject json) {
        // The loader stays up through this second request. Its errors are routed to this request's
        // onError, so the loader is still dismissed.
        new GetPostsRequest(new GetPostsRequest.PostsCallback() {
            @Override
            public void onSuccess(ArrayList<Post> posts) {
                DialogManager.Companion.getInstance().fadeOutAndDismiss();
                // The first post of the returned list is taken as the newly created one.
                callback.onPostCreated(posts.get(0));
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String error) {
                AddClubPostRequest.this.onError(error);
            }
        }).execute(false);
    }

    @Override
    public void onError(String error) {
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
        super.onError(error);
    }

    public interface ClubPostCallback {
        void onPostCreated(Post post);
    }
}
