/*
 * Handles the "qCloudUploadVideo" channel call by turning its map arguments into an upload
 * parameter, building an upload job and starting a video upload with a shared uploader. The Dart
 * result is not answered when the method returns but later, from the upload listener:
 * onErrorResult cancels the job and replies with an error, and onComplete replies with success.
 * Progress updates are posted to the main thread and sent over the plugin's event channel, tagged
 * with the parameter's id. Argument or setup failures are caught and reported as invalid
 * arguments.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.midelio.link.shop.modules_plugin.I18nLinkShopModulesPlugin
import com.midelio.link.shop.modules_plugin.base.convertVideoToken
import com.midelio.link.shop.modules_plugin.base.jsonError
import com.midelio.link.shop.modules_plugin.base.jsonSuccess
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.protocol.INQCloudUploadVideoParam
import com.midelio.link.shop.modules_plugin.protocol.INQCloudVideoUploadProgressEvent
import com.midelio.link.shop.modules_plugin.utils.GsonUtil
import com.midelio.link.shop.modules_plugin.utils.INLogUtil
import com.youzan.mobile.zanuploader.tencent.TXUploadListener
import com.youzan.mobile.zanuploader.upload.UploadFile
import com.youzan.mobile.zanuploader.upload.UploadJob
import com.youzan.mobile.zanuploader.upload.ZanUploadConfig
import com.youzan.mobile.zanuploader.upload.ZanUploader
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * qCloud 上传视频处理器
 *
 * **Android 实现**:
 * - 使用`zanuploader`.
 */
class INQCloudVideoUploadHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INQCloudVideoHandler"
    }

    /**
     * One uploader is built with the default config and shared by every call this handler instance
     * receives.
     */
    private val uploader: ZanUploader = ZanUploader.getUploader(ZanUploadConfig.Builder().build())

    /**
     * Wraps jsonError so that a failure while replying is only logged, and is not thrown into the
     * listener callback or the caller.
     */
    private fun sendErrorResult(result: Result, error: INChannelResult) {
        try {
            jsonError(result, error)
        } catch (ex: Exception) {
            INLogUtil.e("${TAG}: sendErrorResult exception: ${ex.message}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMethodCall(call: MethodCall, result: Result) {
        try {
            // Any arguments that are not a HashMap throw a ClassCastException here, which the
            // catch below reports as an invalid argument.
            val map = call.arguments as HashMap<String?, String?>
            val param = GsonUtil.fromMap(map, INQCloudUploadVideoParam::class.java)
            // Replies with an invalid-argument error and returns before any upload job is built.
            if (param == null || param.checkHasNullParam()) {
                sendErrorResult(result, INChannelResult.argumentInvalid())
                return
            }
            val uploadFiles = UploadFile.createUploadFiles(param.filePath)
            val appId = "YOUR_QCLOUD_APP_ID"
            val videoToken = convertVideoToken(param)
            val uploadInfo = UploadJob.Builder()
                    .uploadFiles(uploadFiles)
                    .withVideoToken(videoToken)
                    .appId(appId)
                    .setContext(context)
                    .noCache()
                    .noCreateVideo()
                    .build()
            // Only the listener answers the result: onErrorResult or onComplete replies, while
            // onProgress and onRelease send no reply.
            uploader.uploadVideoFile(uploadInfo,
                    object : TXUploadListener {

                        // 错误回调
                        override fun onErrorResult(code: Int, msg: String?) {
                            INLogUtil.d("${TAG}: onErrorResult: $code / $msg")
                            // Cancels the job before the error reply is sent.
                            uploader.cancelUpload(uploadInfo)
                            sendErrorResult(result, INChannelResult.qCloudUploadVideoError())
                        }

                        // 上传成功
                        override fun onComplete(accessUrl: String?) {
                            INLogUtil.d("${TAG}: onComplete: $accessUrl")
                            // Replies with true only; the access URL is logged but not passed back
                            // to Dart.
                            jsonSuccess(result, INChannelResult.success(true))
                        }

                        // 进度变化
                        override fun onProgress(current: Long, total: Long) {
                            // This is the fraction of bytes sent; for example, 512 of 2048 gives
                            // 0.25. A total of 0 yields NaN or Infinity, which is passed on
                            // unchanged.
                            val progress = current.toDouble() / total.toDouble()
                            // 回到主线程调用
                            Handler(Looper.getMainLooper()).post {
                                INLogUtil.d("${TAG}: onProgress: ${progress} (${current} / ${total})")
                                // The upload's id travels with each progress value so the Dart
                                // side can tell concurrent uploads apart.
                                sendProgressEvent(INQCloudVideoUploadProgressEvent(id = param.id!!, progress = progress))
                            }
                        }

                        // 外部强制 release UploadJob 回调
                        override fun onRelease(id: Long) {
                            // Only logs the release and sends no reply to the pending result.
                            INLogUtil.d("${TAG}: onRelease: $id")
                        }
                    }
            )
        } catch (ex: Exception) {
            // Reached by exceptions thrown while parsing arguments, building the job or starting
            // the upload, all reported as invalid arguments.
            INLogUtil.d("${TAG}:exception: ${ex.message}")
            sendErrorResult(result, INChannelResult.argumentInvalid())
        }
    }

    private fun sendProgressEvent(event: INQCloudVideoUploadProgressEvent) {
        // The event is sent under the same name that methodName returns.
        I18nLinkShopModulesPlugin.eventChannel.sendResult("qCloudUploadVideo", event)
    }

    override fun checkInitState(): Boolean = false
    override val methodName: String
        get() = "qCloudUploadVideo"

    /**
     * Detaching does nothing, so uploads already started are not cancelled here.
     */
    override fun onDetached() {

    }
}
