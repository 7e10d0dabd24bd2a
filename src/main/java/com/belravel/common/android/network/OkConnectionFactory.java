package com.belravel.common.android.network;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client the app shares, so connections are pooled across requests.
 */
public class OkConnectionFactory {

    private static OkHttpClient cachedClient;

    public static synchronized OkHttpClient getCachedClient() {
        if (cachedClient == null) {
            cachedClient = new OkHttpClient();
        }
        return cachedClient;
    }
}
