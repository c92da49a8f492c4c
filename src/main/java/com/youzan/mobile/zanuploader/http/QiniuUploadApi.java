/*
 * Retrofit interface for Qiniu upload endpoints, each taking a full URL through @Url instead of a
 * path under the base URL. uploadFile sends the file and token as multipart parts. The other six
 * calls post a raw body with explicit Host, Content-Type, Content-Length and Authorization
 * headers. The make-file, make-block and put-block steps each appear twice: as a Call for
 * synchronous use and as an Observable wrapping the full Response.
 */
package com.youzan.mobile.zanuploader.http;

import com.youzan.mobile.zanuploader.http.response.BlockUploadResponse;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import rx.Observable;

public interface QiniuUploadApi {

    /**
     * Both parts are built by the caller as MultipartBody.Part, so their form names are set there.
     */
    @Multipart
    @POST
    Observable<Response<QiNiuUploadResponse>> uploadFile(@Url String url, @Part MultipartBody.Part file, @Part MultipartBody.Part token);

    /**
     * The block steps return BlockUploadResponse, while make-file returns QiNiuUploadResponse, the
     * same type as a single multipart upload.
     */
    @POST
    Call<QiNiuUploadResponse> callMakeFile(@Url String url, @Header("Host") String host, @Header("Content-Type") String contentType, @Header("Content-Length") long contentLength, @Header("Authorization") String auth, final @Body RequestBody body);

    @POST
    Call<BlockUploadResponse> callMakeBlock(@Url String url, @Header("Host") String host, @Header("Content-Type") String contentType, @Header("Content-Length") long contentLength, @Header("Authorization") String auth, final @Body RequestBody body);

    @POST
    Call<BlockUploadResponse> callPutBlock(@Url String url, @Header("Host") String host, @Header("Content-Type") String contentType, @Header("Content-Length") long contentLength, @Header("Authorization") String auth, final @Body RequestBody body);

    @POST
    Observable<Response<QiNiuUploadResponse>> makeFile(@Url String url, @Header("Host") String host, @Header("Content-Type") String contentType, @Header("Content-Length") long contentLength, @Header("Authorization") String auth, final @Body RequestBody body);

    @POST
    Observable<Response<BlockUploadResponse>> makeBlock(@Url String url, @Header("Host") String host, @Header("Content-Type") String contentType, @Header("Content-Length") long contentLength, @Header("Authorization") String auth, final @Body RequestBody body);

    @POST
    Observable<Response<BlockUploadResponse>> putBlock(@Url String url, @Header("Host") String host, @Header("Content-Type") String contentType, @Header("Content-Length") long contentLength, @Header("Authorization") String auth, final @Body RequestBody body);
}
