/*
 * Uploads the first file of an UploadJob to Tencent COS and, when the job asks for it, registers
 * the upload as a video through TencentAPI, reporting each stage to a TXUploadListener.
 * uploadMedia first gets a VideoToken, either from the job or from a remote request. It then runs
 * a sliced put on a COSClient whose timeouts and retries come from QiniuUploader's config. After
 * the put succeeds it reports the access URL, then calls createVideo and publishVideo and passes
 * the returned media id to onRelease. The mutable locals videoToken and putObjectResult carry
 * values between Rx stages, so the put must only start after the token stage has set videoToken.
 */
package com.youzan.mobile.zanuploader.tencent

import android.annotation.SuppressLint
import android.util.Log
import androidx.core.content.FileProvider
import com.tencent.cos.COSClient
import com.tencent.cos.COSConfig
import com.tencent.cos.common.COSEndPoint
import com.tencent.cos.model.COSRequest
import com.tencent.cos.model.COSResult
import com.tencent.cos.model.PutObjectRequest
import com.tencent.cos.model.PutObjectResult
import com.tencent.cos.task.listener.IUploadTaskListener
import com.youzan.mobile.biz.wsc.ui.video.tencent.TencentResponse
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken
import com.youzan.mobile.remote.CarmenServiceFactory
import com.youzan.mobile.remote.rx2.transformer.RemoteTransformer
import com.youzan.mobile.zanuploader.upload.QiniuUploader
import com.youzan.mobile.zanuploader.upload.UploadJob
import com.youzan.mobile.zanuploader.upload.UploadProcess
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

@SuppressLint("CheckResult")
class TencentMediaUploader(private val uploadJob: UploadJob) : UploadProcess(uploadJob) {

    fun uploadMedia(txListener: TXUploadListener) {
        var videoToken: VideoToken? = null
        // Without a context the method returns at once and no listener callback fires.
        val context = uploadJob.context ?: return
        val authority = context.applicationInfo.packageName + ".uploader.fileprovider"
        // 获取映射文件 Uri
        val uri = FileProvider.getUriForFile(context, authority, File(uploadJob.uploadFiles[0].uploadFilePath))
        // The fileName derived here is used both for the token request and for the published video
        // title.
        val mediaMessage = mediaMessage(context, uri)
        val cosConfig = COSConfig()
        cosConfig.endPoint = COSEndPoint.COS_SH
        cosConfig.httpProtocol = "https"
        // Config values are multiplied by 1000, so a connectTimeout of 10 becomes 10000.
        cosConfig.connectionTimeout = QiniuUploader.getInstance().config().connectTimeout * 1000
        cosConfig.socketTimeout = QiniuUploader.getInstance().config().responseTimeout * 1000
        cosConfig.maxRetryCount = QiniuUploader.getInstance().config().maxRetry
        //上传过程
        val cosClient = COSClient(context, uploadJob.appId, cosConfig, null)
        val tencentAPI = CarmenServiceFactory.createOauthEntry(TencentAPI::class.java)
        var putObjectResult: PutObjectResult? = null
        // Observable.create is lazy: the request is built only when flatMap subscribes after the
        // token stage, so videoToken is already set when bucket, path and sign are read.
        val putObservable = Observable.create<PutObjectResult> { emitter ->
            val put = PutObjectRequest().apply {
                // The bucket is the last "/"-separated segment of uploadApiUrl, so
                // ".../api/mybucket" gives "mybucket", while a URL ending in "/" gives an empty
                // bucket.
                videoToken?.uploadApiUrl?.split("/")?.run {
                    if (isNotEmpty()) {
                        setBucket(this[this.size - 1])
                    }
                }

                cosPath = videoToken?.videoPath
                srcPath = uploadJob.uploadFiles[0].uploadFilePath
                sign = videoToken?.uploadToken
                insertOnly = "1"
                sliceFlag = true
                sliceSize = QiniuUploader.getInstance().config().threshHoldSize
                listener = object : IUploadTaskListener {
                    // Any error emitted here also reaches the subscribe error handler, which calls
                    // onErrorResult again with the throwable's hashCode as the code.
                    override fun onCancel(request: COSRequest?, result: COSResult?) {
                        Log.e(TencentMediaUploader::class.java.simpleName, "上传出错： ret =${result?.code}; msg =${result?.msg}")
                        result?.run {
                            txListener.onErrorResult(code, msg)
                        }
                        emitter.onError(Throwable("上传出错： ret =${result?.code}; msg =${result?.msg}"))
                    }

                    override fun onFailed(request: COSRequest?, result: COSResult?) {
                        Log.e(TencentMediaUploader::class.java.simpleName, "上传出错： ret =${result?.code}; msg =${result?.msg}")
                        emitter.onError(Throwable("上传出错： ret =${result?.code}; msg =${result?.msg}"))
                        result?.run {
                            txListener.onErrorResult(code, msg)
                        }
                    }

                    override fun onSuccess(request: COSRequest?, result: COSResult?) {
                        // The result is kept in putObjectResult so that the later doOnNext stage
                        // can read its access_url.
                        putObjectResult = result as PutObjectResult
                        emitter.onNext(result)
                    }

                    override fun onProgress(request: COSRequest?, currentSize: Long, totalSize: Long) {
                        txListener.onProgress(currentSize, totalSize)
                    }
                }
            }
            cosClient.putObject(put)
        }
        // With no token on the job, a token is requested for the file name and stored in
        // videoToken inside map, before the put is subscribed.
        val tokenObservable = if (uploadJob.videoToken == null) {
            tencentAPI.requestGoodsVideoToken(uploadJob.accessToken, mediaMessage.mediaUrlMessage.fileName)
                    .compose(RemoteTransformer(context))
                    .map {
                        videoToken = it.videoToken
                        it.videoToken
                    }.subscribeOn(Schedulers.io())
        } else {
            videoToken = uploadJob.videoToken
            // An existing token is wrapped directly, so no network request is made.
            Observable.just(videoToken!!).observeOn(AndroidSchedulers.mainThread())
        }
        tokenObservable.flatMap {
            putObservable
        }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // onComplete fires as soon as the file is stored, before any video is created
                    // or published.
                    txListener.onComplete(putObjectResult?.access_url)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    // 无需创建视频时以 "-1" 结束，错误回调中按 onRelease(-1) 处理
                    if (!uploadJob.isNeedCreateVideo) {
                        // The "-1" message acts as a marker that the error handler turns into
                        // onRelease(-1L) rather than an error report.
                        throw Throwable("-1")
                    }
                    tencentAPI.createVideo(uploadJob.accessToken, videoToken?.videoPath!!)
                }
                .flatMap {
                    // A non-null errorResponse ends the chain, with its msg as the error message.
                    it.body()?.errorResponse?.run {
                        throw Throwable(message = msg)
                    }
                    var titleNew = mediaMessage.mediaUrlMessage.fileName
                    // Names longer than 20 characters keep only their last 19; for example, a
                    // 25-character name becomes substring(6, 25).
                    if (titleNew.length > 20) {
                        titleNew = titleNew.substring(titleNew.length - 19, titleNew.length)
                    }
                    tencentAPI.publishVideo(uploadJob.accessToken, videoToken?.videoPath!!, titleNew)
                }
                .flatMap {
                    it.body()?.errorResponse?.run {
                        throw Throwable(message = msg)
                    }
                    val res = it.body()?.resp
                    // The media id is read from the "mediaId" field of the resp JSON as a long.
                    val mediaId = res!!["mediaId"].asLong
                    Observable.just(TencentResponse(mediaId))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    txListener.onRelease(it.mediaId)
                }, {
                    // This branch tells the marker error apart from real errors, which are logged
                    // and reported with the throwable's hashCode as the code.
                    if ("-1" == it.message) {
                        txListener.onRelease(-1L)
                    } else {
                        it.printStackTrace()
                        txListener.onErrorResult(it.hashCode(), it.message)
                        Log.e(TencentMediaUploader::class.java.simpleName, it.localizedMessage)
                    }
                })
    }
}
