/*
 * Creates a club from a name, place, description, category codes, a logo and a cover. A loader is
 * shown, and a worker thread builds the ADD_CLUB body, then sends the request. Each image goes
 * either as an existing URL or, for a local file path, as a resized Base64 PNG. The reply's club
 * object is parsed and passed to the callback; failures dismiss the loader and go to the error
 * listener.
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
import com.fenbedex.fenbedex.manager.AppState.ClubType;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.webservices.CompressedRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.parsing.ClubParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Crea la petición para crear un club
 */
public final class CreateClubRequest extends CompressedRequest {
    private ClubCallback callback;

    /**
     * categories, logoUrl and coverUrl must be non-null. A null one throws inside the thread and
     * is reported through onError.
     */
    public CreateClubRequest(final String name, final String city, final String country, final String description, final ArrayList<ClubType> categories,
                             final String logoUrl, final String coverUrl, ClubCallback callback, WebservicesManager.ErrorListener listener) {
        super();

        DialogManager.Companion.getInstance().showLoader();

        // Las imágenes se cargan y codifican fuera del hilo principal
        new Thread() {
            @Override
            public void run() {
                try {
                    action = "ADD_CLUB";
                    errorListener = listener;
                    CreateClubRequest.this.callback = callback;
                    body = new JSONObject();
                    body.put("name", name);
                    body.put("city", city);
                    body.put("country", country);
                    body.put("description", description);

                    JSONArray array = new JSONArray();
                    // Only each category's code is sent, in list order.
                    for (ClubType cc : categories) {
                        array.put(cc.getCode());
                    }
                    body.put("categories", array);

                    // Any value starting with http, https included, is treated as an image already
                    // online and sent as a URL. Anything else is read as a local file path.
                    if (logoUrl.startsWith("http")) {
                        body.put("url_logo", logoUrl); //Existente
                    }
                    else {
                        // The file is decoded and scaled to fit within 1024×1024 while keeping its
                        // aspect ratio; get() blocks until it is done.
                        FutureTarget<Bitmap> logoTarget = Glide.with(App.getInstance().getContext()).asBitmap().load(new File(logoUrl)).apply(new RequestOptions().override(1024, 1024).fitCenter()).submit();
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        try {
                            Bitmap pp = logoTarget.get();
                            pp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        } finally {
                            // Clearing in finally releases Glide's bitmap even if decoding or
                            // compressing fails.
                            Glide.with(App.getInstance().getContext()).clear(logoTarget);
                        }
                        byte[] pic = bs.toByteArray();

                        // NO_WRAP yields a single-line Base64 string for the JSON field.
                        body.put("logo_base64", Base64.encodeToString(pic, Base64.NO_WRAP));
                    }

                    if (coverUrl.startsWith("http")) {
                        body.put("url_cover", coverUrl); //Existente
                    }
                    else {
                        FutureTarget<Bitmap> coverTarget = Glide.with(App.getInstance().getContext()).asBitmap().load(new File(coverUrl)).apply(new RequestOptions().override(1024, 1024).fitCenter()).submit();
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        try {
                            Bitmap cc = coverTarget.get();
                            cc.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        } finally {
                            Glide.with(App.getInstance().getContext()).clear(coverTarget);
                        }
                        byte[] pic = bs.toByteArray();

                        body.put("cover_base64", Base64.encodeToString(pic, Base64.NO_WRAP));
                    }

                    // The progress flag is false; the loader shown in the constructor is dismissed
                    // in onSuccess or onError.
                    execute(false);
                } catch (Exception ignored) {
                    // Posted to the main looper so the dialog and the error listener are touched
                    // on the UI thread.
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

    @Override
    public void onError(String error) {
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
        super.onError(error);
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        DialogManager.Companion.getInstance().fadeOutAndDismiss();

        // The loader is already dismissed here, so a null json ends the request without calling
        // the callback. A reply without a club key makes getJSONObject throw out of onSuccess.
        if (json != null) {
            // Parsear club y llamar al callback
            callback.onClubReady(ClubParser.INSTANCE.parse(json.getJSONObject("club")));
        }
    }

    public interface ClubCallback {
        void onClubReady(Club club);
    }
}
