/*
 * Builds the payload for a video upload. executeCompressTask pairs the source video stream with a
 * compressed cover image, taken from a local cover path when one exists or else from a video
 * frame, and returns parallel "data" and "size" lists. executeUploadTask is the later stage that
 * receives such lists together with tokens.
 */
package com.youzan.mobile.biz.wsc.ui.video.tencent

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri

import com.youzan.mobile.zanuploader.tencent.DownloadUtils.getFileImgUrl
import com.youzan.mobile.zanuploader.tencent.DownloadUtils.toCompress
import com.youzan.mobile.zanuploader.tencent.IMediaUploader
import com.youzan.mobile.zanuploader.tencent.MediaUploadArgument

import io.reactivex.Observable

import java.io.ByteArrayInputStream
import java.io.InputStream

class TencentVideoUploader internal constructor(
    val context: Context,
    private val argument: MediaUploadArgument
) : IMediaUploader<TencentResponse>() {

    override fun executeCompressTask(sourceInput: InputStream): Map<String, Any> {
        val uri = argument.uri
        val resolver = context.contentResolver

        // uri.path must not be null or this throws; an empty result means no local cover, so a
        // frame is grabbed from the video instead.
        val imgPath = getFileImgUrl(uri.path!!)
        return if (imgPath.isNotEmpty()) {
            //本地有封面图直接压缩
            val bitmap = resolver.openInputStream(Uri.parse(imgPath)).use { BitmapFactory.decodeStream(it) }
            val compress = toCompress(bitmap)
            // Indices match across both lists: index 0 is the cover bytes and their length, and
            // index 1 is the video stream and argument.mediaUrlMessage.sourceSize.
            mapOf(
                "data" to listOf(ByteArrayInputStream(compress), sourceInput),
                "size" to listOf(compress.size.toLong(), argument.mediaUrlMessage.sourceSize)
            )
        } else {
            //本地无封面图获取视频截帧图压缩
            val retriever = MediaMetadataRetriever()
            try {
                try {
                    retriever.setDataSource(context, uri)
                    val frameAtTime = retriever.frameAtTime
                    // A null frame throws NullPointerException here, which the
                    // IllegalArgumentException handler below does not catch.
                    val compress = toCompress(frameAtTime!!)
                    mapOf(
                        "data" to listOf(ByteArrayInputStream(compress), sourceInput),
                        "size" to listOf(compress.size.toLong(), argument.mediaUrlMessage.sourceSize)
                    )
                } catch (e: IllegalArgumentException) {
                    // A rejected data source still yields a result: a one-element upload of the
                    // video alone, with no cover.
                    e.printStackTrace()
                    //上传本地视频
                    mapOf(
                        "data" to listOf(sourceInput),
                        "size" to listOf(argument.mediaUrlMessage.sourceSize)
                    )
                }
            } finally {
                try {
                    // Release runs on every path, and a RuntimeException from it is only logged,
                    // so the computed map is still returned.
                    retriever.release()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun executeUploadTask(
        tokenList: List<String>,
        dataList: List<InputStream>,
        sizeList: List<Long>,
        progressUpdate: (uploadedSize: Long, totalSize: Long) -> Unit
    ): Observable<TencentResponse> {
        return Observable.just(TencentResponse(mediaId = 0L))
    }
}
