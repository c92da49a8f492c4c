/*
 * Builds a new Retrofit on every call for the given base URL, all of them sharing the HTTP client
 * that ZanRemote hands out.
 */
package com.youzan.mobile.remote;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    /**
     * A Retrofit on ZanRemote's shared client for the given base URL, reading bodies with Gson;
     * its services may return RxJava 1 or RxJava 2 types.
     */
    public static Retrofit createRetrofit(String url) {
        // Retrofit rejects a base URL whose path does not end in a slash, and it asks the two
        // adapter factories in order, each handling only its own RxJava version's types.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(ZanRemote.getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
