/*
 * Builds two Retrofit clients on first use and caches them. Both share one OkHttp builder and one
 * Gson converter. One client is rooted at the mobile path and one at the analytics host root. Each
 * getter returns a new LicenseApi proxy on every call.
 */
package com.fenvevik.devicesync.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * When this system property is set, it replaces both hosts: "/mobile/" is appended for the API
     * client and "/" for the analytics client.
     */
    private static final String SERVER = System.getProperty("fenbedex.server");
    private static GsonConverterFactory converterFactory = GsonConverterFactory.create();
    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    private static Retrofit analyticsClient;
    private static Retrofit apiClient;
    private static HttpConfigurer configurer = new HttpConfigurer();

    public static LicenseApi getApi() {

        // Runs on the shared builder at every call, even after a client is cached, so its changes
        // reach only clients built afterwards.
        configurer.configure(httpClientBuilder);

        if (apiClient == null) {

            Retrofit.Builder pipeBuilder = new Retrofit.Builder();

            pipeBuilder.baseUrl(SERVER != null ? SERVER + "/mobile/" : "https://app.meter-cloud.example/mobile/");

            pipeBuilder.addConverterFactory(converterFactory);
            pipeBuilder.client(httpClientBuilder.build());

            apiClient = pipeBuilder.build();
        }

        LicenseApi api = apiClient.create(LicenseApi.class);
        return api;
    }

    public static LicenseApi getAnalyticsApi() {

        configurer.configure(httpClientBuilder);

        if (analyticsClient == null) {
            Retrofit.Builder analyticsBuilder = new Retrofit.Builder();

            analyticsBuilder.baseUrl(SERVER != null ? SERVER + "/" : "https://www.google-analytics.com/");
            analyticsBuilder.addConverterFactory(converterFactory);
            analyticsBuilder.client(httpClientBuilder.build());
            analyticsClient = analyticsBuilder.build();
        }

        LicenseApi api = analyticsClient.create(LicenseApi.class);
        return api;
    }

}
