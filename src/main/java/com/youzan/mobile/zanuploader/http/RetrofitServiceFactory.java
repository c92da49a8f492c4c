/*
 * Builds Retrofit service proxies from one shared builder configured with Gson conversion and
 * RxJava call adapters.
 */
package com.youzan.mobile.zanuploader.http;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceFactory {

    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    /**
     * Synchronized because each call sets its own base URL and client on the shared builder before
     * building from it.
     */
    public static synchronized <S> S createService(Class<S> serviceClass, OkHttpClient httpClient, String api) {
        Retrofit retrofit = retrofitBuilder.baseUrl(api).client(httpClient).build();
        return retrofit.create(serviceClass);
    }

    public static CarmenTokenService getCarmenService(OkHttpClient httpClient) {
        // System properties can override both base URLs; otherwise the defaults given here are
        // used.
        return createService(CarmenTokenService.class, httpClient, System.getProperty("zanuploader.token.base",
                "https://carmen.gateway.example/gw/oauthentry/"));
    }

    public static QiniuUploadApi getUploadService(OkHttpClient httpClient) {
        return createService(QiniuUploadApi.class, httpClient,
                System.getProperty("zanuploader.upload.base", "https://upload.qiniup.com"));
    }

}
