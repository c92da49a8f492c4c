/*
 * Hands out Retrofit service proxies for the open-platform entry and oauth-entry addresses. Each
 * address has its own static Retrofit, built on the first call to its method and reused for later
 * calls.
 */
package com.youzan.mobile.remote;

import retrofit2.Retrofit;

public class OpenServiceFactory {

    public static final String URL_OPEN_OAUTH_ENTRY = "https://open-platform.example/api/oauthentry/";

    public static final String URL_OPEN_ENTRY = "https://open-platform.example/api/entry/";

    private static Retrofit oauthRetrofit;

    private static Retrofit entryRetrofit;

    public static <T> T createEntry(Class<T> clazz) {
        if (entryRetrofit == null) {
            entryRetrofit = ServiceFactory.createRetrofit(URL_OPEN_ENTRY);
        }
        return entryRetrofit.create(clazz);
    }

    /**
     * This keeps its own Retrofit because the base URL differs from createEntry's, and Retrofit
     * binds one base URL per instance.
     */
    public static <T> T createOauthEntry(Class<T> clazz) {
        if (oauthRetrofit == null) {
            oauthRetrofit = ServiceFactory.createRetrofit(URL_OPEN_OAUTH_ENTRY);
        }
        return oauthRetrofit.create(clazz);
    }
}
