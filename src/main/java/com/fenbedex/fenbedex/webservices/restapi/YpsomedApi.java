/*
 * Links and unlinks a vendor patient account, checks registration and requests a last basal rate
 * through one shared Retrofit client. getInstance builds a single instance lazily, and its
 * constructor assigns the static retrofit field that every request method uses. The base URL is
 * chosen once, from the stored country of residence, and can be overridden by a system property.
 * The connect and disconnect calls add a Bearer prefix to the token and report a success or error
 * word with the HTTP code. CheckRegister and LastBasalRate send the token unchanged. GetMessage
 * turns a status code into text for display.
 */
package com.fenbedex.fenbedex.webservices.restapi;

import android.content.Context;
import android.util.Log;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class YpsomedApi {

    /**
     * onSuccess receives every HTTP response, failed statuses included, with its code; onFailure
     * fires only when no response arrived.
     */
    public interface Callback {
        void onSuccess(String json, int code);
        void onFailure();
    }

    /**
     * Inner class, so creating one needs an enclosing YpsomedApi; it holds the same three values
     * that ConnectAccount sends as form fields.
     */
    public class TaskLogin {
        private String country;
        private String email;
        private String password;

        TaskLogin(String country, String email, String password) {
            this.country = country;
            this.email = email;
            this.password = password;
        }
    }

    public class TaskLogout {
        private String country;
        private String email;

        TaskLogout(String country, String email) {
            this.country = country;
            this.email = email;
        }
    }


    /**
     * ConnectAccount sends its values as form fields, while DisConnectAccount places country and
     * email in path segments, which Retrofit URL-encodes by default.
     */
    public interface ApiService {
        @FormUrlEncoded
        @POST("api/vendor/ypsomed/patient")
        Call<ResponseBody> ConnectAccount(@Field("country") String country, @Field("email") String email, @Field("password")String password, @Header("Authorization") String token);
        @DELETE("api/vendor/ypsomed/patient/{country}/{email}")
        Call<ResponseBody> DisConnectAccount(@Path("country")String country, @Path("email")String email, @Header("Authorization")String token);
        @GET("api/vendor/ypsomed/check_reg")
        Call<Register> CheckRegister(@Header("Authorization") String token);
        @GET("api/records/last_basal_rate/{userId}/{product_id}/{recorded_at}")
        Call<CollectedData> LastBasalRate(@Path("userId") String userId, @Path("product_id") String product_id, @Path("recorded_at") String recorded_at, @Header("Authorization")String token);
    }
    private final String TAG = getClass().getName();
    /**
     * Static but assigned in the private constructor, so it is null until getInstance has run
     * once.
     */
    private static Retrofit retrofit;
    private static YpsomedApi instance;

    private YpsomedApi() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing, so request and response bodies, including
        // the password form field, are not printed.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(loggingInterceptor);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Same hosts as FenbedexAPI, but DZ is tested first. equals is called on the stored
        // country, so it must be non-null when the first instance is built.
        String baseUrl = AppState.getInstance().getCountryOfResidence(App.getInstance().getContext()).equals(AppState.Region.DZ.name()) ? "https://api-dz.service.example:40443" : AppState.getInstance().getCountryOfResidence(App.getInstance().getContext()).equals(AppState.Region.USA.name()) ? "https://api-us.service.example:40443" : "https://vps.service.example:40443";
        // A fenbedex.server system property, when set, wins over the country-based host.
        retrofitBuilder.baseUrl(System.getProperty("fenbedex.server", baseUrl));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

        // Without this, Retrofit would use its own default OkHttp client and the interceptor would
        // not be attached.
        retrofitBuilder.client(clientBuilder.build());

        retrofit = retrofitBuilder.build();

    }

    public static YpsomedApi getInstance() {
        // The country is read only here, on first creation; later calls reuse the same host.
        if (instance == null) {
            instance = new YpsomedApi();
        }
        return instance;
    }

    public void ConnectAccount(String token, String countryName, String email, String password, YpsomedApi.Callback callback){
        // The prefix is added by string concatenation, so a null token becomes the header text
        // Bearer null.
        retrofit.create(ApiService.class).ConnectAccount(countryName,email,password, "Bearer " + token).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String jsonResult = null;
                // isSuccessful covers 200 to 299, so 201 gives success, while 409 gives error and
                // logs the status message.
                if (response.isSuccessful()) {
                    jsonResult = "success";
                } else  {
                    jsonResult = "error";
                    Log.d("Ypsomed_API",response.message());
                }
                // Both branches report through onSuccess; callers check the code, for example by
                // passing it to GetMessage.
                callback.onSuccess(jsonResult,response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures give no code, so this path carries no data.
                callback.onFailure();
            }
        });
    }

    public void DisConnectAccount( String token, String countryName, String email, YpsomedApi.Callback callback){
        // Same success and error mapping as ConnectAccount, but a failed status is not logged
        // here.
        retrofit.create(ApiService.class).DisConnectAccount(countryName,email, "Bearer " + token).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String jsonResult = null;
                if (response.isSuccessful()) {
                    jsonResult = "success";
                } else {
                    jsonResult = "error";
                }
                callback.onSuccess(jsonResult,response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
            }
        });
    }

    public interface RegisterCallback {
        void onSuccess(String country,String email,String sync,int code);
    }

    public void CheckRegister(String token, final RegisterCallback callback){
        // Unlike connect and disconnect, no Bearer prefix is added, so the caller must supply the
        // full header value.
        retrofit.create(ApiService.class).CheckRegister(token).enqueue(new retrofit2.Callback<Register>() {
            @Override
            public void onResponse(Call<Register> call, Response<Register> response) {
                // Only 201 with a parsed body yields the three values; a 200 or an empty body
                // yields nulls with that code.
                if (response.code() == 201 && response.body() != null)
                    callback.onSuccess(response.body().mylife_country,response.body().mylife_email,response.body().mylife_sync,response.code());
                else
                    callback.onSuccess(null,null,null,response.code());
            }

            @Override
            public void onFailure(Call<Register> call, Throwable t) {
                // A transport failure is reported as 500, so GetMessage shows the 500 error text
                // for it.
                callback.onSuccess(null,null,null,500);
            }

        });
    }

    /**
     * Status 201 maps to the literal success, 409 and 500 map to localized strings, and any other
     * code, 200 included, maps to Server error.
     */
    public String GetMessage(Context c, int code) {
        String result;
        switch (code) {
            case 201 :
                result = "success";
                break;
            case 409 :
                result = c.getString(R.string.ypsomed_error_409);
                break;
            case 500 :
                result = c.getString(R.string.ypsomed_error_500);
                break;
            default:
                result = "Server error";
                break;
        }
        return  result;
    }



    /**
     * Gson fills these fields from the JSON keys named in the annotations; keys missing from the
     * response leave them null.
     */
    public class Register {
        @SerializedName("mylife_country")
        String mylife_country = null;
        @SerializedName("mylife_email")
        String mylife_email = null;
        @SerializedName("mylife_sync")
        String mylife_sync = null;
        @SerializedName("success")
        String success = null;
    }

    /**
     * Inner class holding the same three values that LastBasalRate puts into the URL path.
     */
    public class TaskLastBasalRate {
        private String userId;
        private String product_id;
        private String recorded_at;

        TaskLastBasalRate(String userId, String product_id, String recorded_at) {
            this.userId = userId;
            this.product_id = product_id;
            this.recorded_at = recorded_at;
        }
    }

    public class CollectedData {
        @SerializedName("collected_data")
        JSONArray collected_data = null;
    }

    public interface CollectedDataCallback {
        void onSuccess(ArrayList<DiabRecord> collectedData);
    }

    public void LastBasalRate(String token, String userId,String product_id, String recorded_at, final com.fenbedex.fenbedex.webservices.restapi.YpsomedApi.CollectedDataCallback callback){
        // Sends userId, product_id and recorded_at as path segments, and the token as given
        // without a prefix.
        retrofit.create(ApiService.class).LastBasalRate(userId, product_id,recorded_at,token).enqueue(new retrofit2.Callback<com.fenbedex.fenbedex.webservices.restapi.YpsomedApi.CollectedData>() {

            @Override
            public void onResponse(Call<CollectedData> call, Response<CollectedData> response) {
                // the result is not processed
            }

            @Override
            public void onFailure(Call<CollectedData> call, Throwable t) {

            }
        });
    }


}
