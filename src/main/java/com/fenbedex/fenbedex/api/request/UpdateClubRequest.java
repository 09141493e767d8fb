/*
 * Saves a club's details and images to the server and returns the club parsed from the response.
 * The constructor shows the loader, then a worker thread fills in the fields, builds the body and
 * calls execute(false) itself. Each image is sent either as its URL or, for a local path, as a
 * base64 PNG scaled to fit 1024x1024. Both the success and error paths fade out the loader.
 */
package com.fenbedex.fenbedex.api.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.fenbedex.fenbedex.parsing.ClubParser;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateClubRequest extends CompressedRequest {
    private UpdateClubCallback listener;

    public interface UpdateClubCallback{
        void onClubSaved(Club club);
    }

    public UpdateClubRequest(final int clubId, final String name, final String city, final String country, final String description, final ArrayList<AppState.ClubType> categories, final String logoUrl, final String coverUrl, final UpdateClubCallback listener, final WebservicesManager.ErrorListener errorListener) {
        // Shown on the calling thread before the worker starts, so the loader is visible while the
        // images are decoded and encoded.
        DialogManager.Companion.getInstance().showLoader();
        // Local images are loaded and encoded here, so the body is built off the main thread
        new Thread(){
            @Override
            public void run() {
                try {
                    action = "UPDATE_CLUB";
                    UpdateClubRequest.this.errorListener = errorListener;
                    UpdateClubRequest.this.listener = listener;

                    body = new JSONObject();
                    body.put("club_id", clubId);
                    body.put("name", name);
                    body.put("city", city);
                    body.put("country", country);
                    body.put("description", description);

                    JSONArray cats = new JSONArray();
                    // Categories are sent by code. An empty list gives an empty array, while a
                    // null list throws and is reported through the catch below.
                    for (AppState.ClubType cc : categories) {
                        cats.put(cc.getCode());
                    }
                    body.put("categories", cats);

                    // Any value starting with http, including https, is passed through as a URL.
                    // Anything else is read as a local file path, and a null value throws into the
                    // catch.
                    if (logoUrl.startsWith("http")) body.put("url_logo", logoUrl);
                    else {
                        // fitCenter keeps the aspect ratio inside the 1024x1024 box, so a
                        // 3000x2000 photo arrives at about 1024x683.
                        FutureTarget<Bitmap> logoTarget = Glide.with(App.getInstance().getContext()).asBitmap().load(new File(logoUrl)).apply(new RequestOptions().override(1024, 1024).fitCenter()).submit();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        try {
                            // get blocks the worker thread until Glide finishes loading, and a
                            // missing or unreadable file makes it throw into the outer catch. The
                            // quality of 100 has no effect for PNG, which is lossless.
                            Bitmap bm = logoTarget.get();
                            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        } finally {
                            // Runs even when loading or compression fails, so the target is always
                            // released; by then the bytes are already in the stream.
                            Glide.with(App.getInstance().getContext()).clear(logoTarget);
                        }
                        byte[] byteArray = stream.toByteArray();
                        body.put("logo_base64", Base64.encodeToString(byteArray, Base64.NO_WRAP));
                    }
                    if (coverUrl.startsWith("http")) body.put("url_cover", coverUrl);
                    else {
                        // The cover follows the same steps as the logo, under its own keys.
                        FutureTarget<Bitmap> coverTarget = Glide.with(App.getInstance().getContext()).asBitmap().load(new File(coverUrl)).apply(new RequestOptions().override(1024, 1024).fitCenter()).submit();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        try {
                            Bitmap bm = coverTarget.get();
                            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        } finally {
                            Glide.with(App.getInstance().getContext()).clear(coverTarget);
                        }
                        byte[] byteArray = stream.toByteArray();
                        body.put("cover_base64", Base64.encodeToString(byteArray, Base64.NO_WRAP));
                    }
                    execute(false);
                } catch (final Exception e) {
                    // Posted to the main looper so the loader is dismissed and onError runs there
                    // rather than on the worker thread.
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
    public void onSuccess(JSONObject json) throws Exception {
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
        // getJSONObject throws if club is missing, after the loader has already been dismissed.
        listener.onClubSaved(ClubParser.INSTANCE.parse(json.getJSONObject("club")));
    }

    @Override
    public void onError(String message) {
        // Overridden so any error reported to this request closes the loader before the base
        // handling runs.
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
        super.onError(message);
    }
}
