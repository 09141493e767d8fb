package com.fenvevik.devicesync.network;

import okhttp3.OkHttpClient;

/**
 * Subclass hook. ApiClient calls configure on one shared builder during every getApi and
 * getAnalyticsApi call.
 */
public class HttpConfigurer {
    /**
     * Can be overridden to customize the HTTP client builder. Does nothing by default.
     */
    public void configure(OkHttpClient.Builder httpClientBuilder){ }
}
