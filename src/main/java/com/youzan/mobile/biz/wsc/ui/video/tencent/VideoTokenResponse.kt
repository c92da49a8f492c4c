/*
 * Server reply whose "response" field maps to a VideoToken, which is null when the field is
 * absent.
 */
package com.youzan.mobile.biz.wsc.ui.video.tencent

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.youzan.mobile.remote.response.BaseResponse

@Keep
data class VideoTokenResponse(
    @SerializedName("response")
    val videoToken: VideoToken?
) : BaseResponse()
