/*
 * An OkHttp interceptor that replaces each outgoing request with its signed copy and passes that
 * on down the chain.
 */
package com.youzan.mobile.remote.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Signs each request through RemoteSigner before it goes out.
 */
public class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(RemoteSigner.signRequest(chain.request()));
    }
}
