/*
 * Retrofit endpoint declarations. Each relative path resolves against the base URL of whichever
 * ApiClient client created the proxy.
 */
package com.fenvevik.devicesync.network;

import java.util.List;
import java.util.Map;

import com.fenvevik.devicesync.license.model.LicenseResponse;
import com.fenvevik.devicesync.tracking.model.EventRecord;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LicenseApi {

    @GET("mck/v1/license/bundleId")
    Call<LicenseResponse> fetchLicense(@HeaderMap Map<String, String> headers);

    /**
     * The map is sent as URL query parameters, and the license string is sent as the form field
     * ul.
     */
    @FormUrlEncoded
    @POST("collect")
    Call<Void> sendCollectedData(@QueryMap Map<String, String> params, @Field("ul") String uuserLicense);

    /**
     * The event list is serialized as the JSON request body.
     */
    @POST("mck/v1/analytics")
    Call<Void> sendAnalytics(@HeaderMap Map<String, String> headers, @Body List<EventRecord> events);

}
