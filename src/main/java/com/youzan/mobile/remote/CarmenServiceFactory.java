/*
 * Hands out Retrofit service proxies for two gateway addresses, the plain entry and the oauth
 * entry. Each address keeps its own Retrofit in a static field, built on the first call to its
 * method and reused after that.
 */
package com.youzan.mobile.remote;

import retrofit2.Retrofit;

public class CarmenServiceFactory {

    public static final String URL_CARMEN_OAUTH_ENTRY = "https://api-gateway.example/gw/oauthentry/";

    public static final String URL_CARMEN_ENTRY = "https://api-gateway.example/gw/entry/";

    private static Retrofit oauthRetrofit;

    private static Retrofit entryRetrofit;

    public static <T> T createEntry(Class<T> clazz) {
        if (entryRetrofit == null) {
            entryRetrofit = ServiceFactory.createRetrofit(URL_CARMEN_ENTRY);
        }
        return entryRetrofit.create(clazz);
    }

    /**
     * This needs a separate Retrofit from createEntry because Retrofit fixes the base URL per
     * instance.
     */
    public static <T> T createOauthEntry(Class<T> clazz) {
        if (oauthRetrofit == null) {
            oauthRetrofit = ServiceFactory.createRetrofit(URL_CARMEN_OAUTH_ENTRY);
        }
        return oauthRetrofit.create(clazz);
    }
}
