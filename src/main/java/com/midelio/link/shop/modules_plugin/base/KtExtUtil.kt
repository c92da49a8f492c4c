/*
 * Helpers that send result objects over Flutter channels, errors as code text, message and data
 * and successes as a JSON string. Further helpers turn upload parameters into a VideoToken and
 * serialize a Parcelable with GsonUtil.
 */
package com.midelio.link.shop.modules_plugin.base

import android.os.Parcelable
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.protocol.INEventResult
import com.midelio.link.shop.modules_plugin.protocol.INQCloudUploadVideoParam
import com.midelio.link.shop.modules_plugin.utils.GsonUtil
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

fun EventChannel.EventSink.jsonError(result: INChannelResult) {
    error(result.code.toString(), result.msg, result.data)
}

fun EventChannel.EventSink.jsonSuccess(result: INEventResult) {
    success(result.toJson())
}

fun MethodChannel.Result.jsonError(result: INChannelResult) {
    error(result.code.toString(), result.msg, result.data)
}

fun MethodChannel.Result.jsonSuccess(result: INChannelResult) {
    success(result.toJson())
}

fun INQCloudUploadVideoParam.convertVideoToken(): VideoToken {
    // Each !! throws NullPointerException when its field is null, so videoPath, token and
    // uploadApi must all be set before calling.
    return VideoToken(videoPath!!, token!!, uploadApi!!)
}

fun Parcelable.toJson(): String {
    // If GsonUtil returns null, "{}" is used, so callers always receive a string.
    return GsonUtil.toJson(this) ?: "{}"
}
