/*
 * Upload credentials as Gson-mapped fields: a video path, an upload token and the upload API
 * address.
 */
package com.youzan.mobile.biz.wsc.ui.video.tencent

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class VideoToken(
    @SerializedName("videoPath")
    val videoPath: String,
    @SerializedName("uploadToken")
    val uploadToken: String,
    @SerializedName("uploadApiUrl")
    val uploadApiUrl: String
)
