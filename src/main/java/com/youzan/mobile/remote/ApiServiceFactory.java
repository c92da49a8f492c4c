/*
 * Builds Retrofit service proxies for the api oauth-entry address, creating one Retrofit on the
 * first call and reusing it for later calls.
 */
package com.youzan.mobile.remote;

import retrofit2.Retrofit;

public class ApiServiceFactory {

    /**
     * 线上地址
     */
    public static final String URL = "https://api-gateway.example/api/oauthentry/";

    private static Retrofit retrofit;

    public static <T> T createEntry(Class<T> clazz) {
        if (retrofit == null) {
            retrofit = ServiceFactory.createRetrofit(URL);
        }
        return retrofit.create(clazz);
    }
}
