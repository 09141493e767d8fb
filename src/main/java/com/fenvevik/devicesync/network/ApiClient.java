package com.fenvevik.devicesync.network;

import k.c0;

import n.u;

public class ApiClient {
    private static n.z.a.a converterFactory = n.z.a.a.f();
    /**
     * Shared by both clients, so configuration applied while building one also affects the other
     * if that one is built later.
     */
    private static c0.a httpClientBuilder = new c0.a();
    private static u analyticsClient;
    private static u apiClient;
    private static HttpConfigurer configurer = new HttpConfigurer();

    public static LicenseApi getApi() {

        // Runs on every call, but the builder is read only when apiClient is first built, so later
        // changes never reach the cached client.
        configurer.configure(httpClientBuilder);

        // Built once and cached. Later calls only create a new LicenseApi from it.
        if (apiClient == null) {

            u.b pipeBuilder = new u.b();

            pipeBuilder.b("https://app.meter-cloud.example/mobile/");

            pipeBuilder.a(converterFactory);
            pipeBuilder.f(httpClientBuilder.b());

            apiClient = pipeBuilder.d();
        }

        LicenseApi api = apiClient.b(LicenseApi.class);
        return api;
    }

    public static LicenseApi getAnalyticsApi() {

        configurer.configure(httpClientBuilder);

        if (analyticsClient == null) {
            u.b analyticsBuilder = new u.b();

            analyticsBuilder.b("https://www.google-analytics.com/");
            analyticsBuilder.a(converterFactory);
            analyticsBuilder.f(httpClientBuilder.b());
            analyticsClient = analyticsBuilder.d();
        }

        LicenseApi api = analyticsClient.b(LicenseApi.class);
        return api;
    }

}
