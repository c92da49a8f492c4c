/*
 * Retrofit interface that fetches an upload token by posting an access token and a config name as
 * form fields.
 */
package com.youzan.mobile.zanuploader.http;

import com.youzan.mobile.zanuploader.http.response.PublicTokenResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CarmenTokenService {

    @FormUrlEncoded
    @POST("app.img.qiniu.token/1.0.0/get")
    Observable<Response<PublicTokenResponse>> getPublicToken(@Field("access_token") String access_token, @Field("configName") String configName);

    /**
     * Same form POST as getPublicToken, but returns a Call that can be executed synchronously
     * instead of an Rx Observable.
     */
    @FormUrlEncoded
    @POST("app.img.qiniu.token/1.0.0/get")
    Call<PublicTokenResponse> syncGetToken(@Field("access_token") String access_token, @Field("configName") String configName);
}
