/*
 * Fetches two averages and a range for a user and date span from a REST server, and hands them to
 * a caller callback. A single instance, built lazily through getInstance and Companion, owns one
 * Retrofit client. That client's base URL is chosen from the stored country of residence when the
 * instance is first built, so later changes of country do not move it. getAVG builds the service
 * on each call, enqueues an asynchronous request, and reduces the response to two strings, a
 * JSONObject and a status code. Every outcome, transport failure included, arrives through the
 * same onSuccess method, so callers tell them apart by the code.
 */
package com.fenbedex.fenbedex.webservices.restapi;

import android.util.Log;

import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public final class FenbedexAPI {

    /**
     * Set once in the constructor and shared by every request this instance makes.
     */
    private final Retrofit retrofit;
    public static final Companion Companion = new Companion();
    private static FenbedexAPI instance;

    private FenbedexAPI() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Objects.equals tolerates a null country, which then falls through to the default host. A
        // country equal to the USA region name picks the US host and one equal to DZ picks the DZ
        // host.
        String baseUrl = Objects.equals(AppState.getInstance().getCountryOfResidence(App.getInstance().getContext()), AppState.Region.USA.name()) ? "https://api-us.service.example:40443" : Objects.equals(AppState.getInstance().getCountryOfResidence(App.getInstance().getContext()), AppState.Region.DZ.name()) ? "https://api-dz.service.example:40443" :  "https://vps.service.example:40443";
        // A fenbedex.server system property, when set, replaces the country-based URL entirely.
        builder.baseUrl(System.getProperty("fenbedex.server", baseUrl));
        builder.addConverterFactory(GsonConverterFactory.create());
        this.retrofit = builder.build();
    }

    public static final FenbedexAPI getInstance() {
        return Companion.getInstance();
    }

    private static void setInstance(FenbedexAPI instance) {
        FenbedexAPI.instance = instance;
    }

    public void getAVG(String token,
                       String userId,
                       String date_start,
                       String date_end,
                       String tz,
                       final Callback callback) {
        Log.d("getAvg", "test");
        // The token goes into the Authorization header exactly as given, with no prefix added.
        // Retrofit runs the handlers below later, on its callback executor, not before this method
        // returns.
        this.retrofit.create(ApiService.class).getAVG(userId, date_start, date_end, tz, token).enqueue(new retrofit2.Callback<FenbedexAPI.AVG>() {
            @Override
            public void onFailure(Call<FenbedexAPI.AVG> call, Throwable t) {
                Log.d("test error :",t.toString());
                // A network or conversion failure has no HTTP status, so -1 marks it and all three
                // values are null.
                callback.onSuccess(null, null, null,-1);
            }

            @Override
            public void onResponse(Call<FenbedexAPI.AVG> call, Response<FenbedexAPI.AVG> response) {
                // Only exactly 200 counts as success; a 201 or 204 goes to the else branch and
                // yields nulls with that code.
                if (response.code() == 200) {
                    Object body = response.body();
                    String bgmAvg = ((FenbedexAPI.AVG)body).getBgmAvg();
                    body = response.body();
                    String cgmAvg = ((FenbedexAPI.AVG)body).getCgmAvg();
                    body = response.body();
                    Object range = ((FenbedexAPI.AVG) body).getRange();

                    // Gson has left range as a plain Object, so it is written back to JSON text
                    // and reparsed as an org.json object. A null range serializes to the text
                    // null, which JSONObject rejects, so it lands in the catch and is reported as
                    // null.
                    String jsonString = (new GsonBuilder()).create().toJson(range);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        callback.onSuccess(bgmAvg, cgmAvg,jsonObject, response.code());
                    } catch (JSONException e) {
                        // a range that is not a JSON object is reported as null with the averages
                        callback.onSuccess(bgmAvg, cgmAvg, null, response.code());
                    }
                } else {
                    // Any non-200 status passes through unchanged with all values null, e.g. 401
                    // gives (null, null, null, 401).
                    callback.onSuccess(null, null,null,response.code());
                }

            }
        });
    }

    /**
     * Each argument fills the matching braced path segment of the URL, in the order userId,
     * date_start, date_end, tz.
     */
    public interface ApiService {
        @GET("api/records/avg/{userId}/{date_start}/{date_end}/{tz}")
        Call<FenbedexAPI.AVG> getAVG(@Path("userId") String userId,
                                    @Path("date_start") String date_start,
                                    @Path("date_end") String date_end,
                                    @Path("tz") String tz,
                                    @Header("Authorization") String token);
    }

    public interface Callback {
        /**
         * statusCode is the HTTP code, or -1 when no response arrived; the strings and range are
         * null unless it is 200.
         */
        void onSuccess(String bgmAvg, String cgmAvg,JSONObject range,int statusCode);
    }

    /**
     * Gson response model; the no-argument constructor sets the defaults, so fields absent from
     * the JSON stay empty strings and a null range.
     */
    public static final class AVG {
        @SerializedName("bgm_avg")
        private String bgmAvg;
        @SerializedName("cgm_avg")
        private String cgmAvg;
        /**
         * Declared as Object, so Gson fills it with whatever structure the JSON holds, typically a
         * map for an object.
         */
        @SerializedName("range")
        private Object range;
        @SerializedName("success")
        private String success;

        public final String getBgmAvg() {
            return this.bgmAvg;
        }

        public final void setBgmAvg(String bgmAvg) {
            this.bgmAvg = bgmAvg;
        }

        public final String getCgmAvg() {
            return this.cgmAvg;
        }

        public final void setCgmAvg(String cgmAvg) {
            this.cgmAvg = cgmAvg;
        }

        public final Object getRange() {
            return this.range;
        }

        public final void setRange(Object range) {
            this.range = range;
        }

        public final String getSuccess() {
            return this.success;
        }

        public final void setSuccess(String success) {
            this.success = success;
        }

        public AVG() {
            this.bgmAvg = "";
            this.cgmAvg = "";
            this.range = null;
            this.success = "";
        }
    }

    public static final class Companion {
        public final FenbedexAPI getInstance() {
            // Creates the client on first use, so the country must already be stored by then to
            // pick the right host.
            if (FenbedexAPI.instance == null) {
                setInstance(new FenbedexAPI());
            }

            return FenbedexAPI.instance;
        }

        public static void getInstance$annotations() {
        }

        private Companion() {

        }
    }
}
