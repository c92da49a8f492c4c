/*
 * Retrofit service for the video upload calls: a GET fetches an upload token for a file name,
 * uploadFile posts a multipart body to a per-call url with the token in the Authorization header,
 * and publishVideo form-posts an uploaded file path with a video name. Every call returns an
 * Observable of the raw Response, so callers check the HTTP status themselves.
 */
package com.youzan.mobile.zanuploader.tencent

import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoTokenResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

internal interface TencentAPI {

    /**
     *  get video upload token
     */
    @GET("youzan.app.good.video.token/1.0.0/get")
    fun requestGoodsVideoToken(
        @Query("access_token") accessToken: String,
        @Query("fileName") fileName: String
    ): Observable<Response<VideoTokenResponse>>

    /**
     * Takes the same access_token and filePath form fields as publishVideo, without videoName, and
     * posts them to the create path.
     */
    @FormUrlEncoded
    @POST("youzan.app.good.video/1.0.0/create")
    @Suppress("unused")
    fun createVideo(
        @Field("access_token") accessToken: String,
        @Field("filePath") filePath: String
    ): Observable<Response<BaseResponse>>

    /**
     *  发布已上传的文件
     */
    @FormUrlEncoded
    @POST("youzan.app.good.video/1.0.0/publish")
    fun publishVideo(
        @Field("access_token") accessToken: String,
        @Field("filePath") filePath: String,
        @Field("videoName") videoName: String
    ): Observable<Response<CommonJsonObjectResponse>>

    /**
     * 上传文件
     */
    @POST
    fun uploadFile(
        @Url filePath: String,
        @Header("Authorization") token: String,
        @Body body: MultipartBody
    ): Observable<Response<BaseResponse>>
}
