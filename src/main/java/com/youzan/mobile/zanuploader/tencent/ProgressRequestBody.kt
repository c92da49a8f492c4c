package com.youzan.mobile.zanuploader.tencent

import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

/**
 * 带有进度回调的RequestBody
 *
 * @param mediaType mime 类型
 * @param contentSize 流的大小
 * @param progressUpdate 进度回调
 * @param inputStream 输入流
 */
@Suppress("unused")
internal class ProgressRequestBody(
    private val mediaType: MediaType,
    private val contentSize: Long,
    private val progressUpdate: ((current: Long, total: Long) -> Unit)? = null,
    inputStream: InputStream
) : RequestBody() {

    /**
     * override contentType methods
     */
    override fun contentType(): MediaType? {
        return mediaType
    }

    /**
     * Override content size
     */
    override fun contentLength(): Long {
        return contentSize
    }

    private val bufferSize = 2048.toLong()

    /**
     * The stream is wrapped once at construction, so the first writeTo consumes its bytes.
     */
    private val source: BufferedSource = Okio.buffer(Okio.source(inputStream))

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var n: Long = 0
        var readCount: Long
        do {
            // Each pass moves at most 2048 bytes straight into the sink's buffer.
            readCount = source.read(sink.buffer(), bufferSize)
            // -1 marks the end of the stream and is not a byte count
            if (readCount != -1L) n += readCount
            // Flushing every chunk makes the progress count bytes handed on, not bytes sitting in
            // the buffer.
            sink.flush()
            // This also runs after the final -1 read, so the last callback repeats the full count.
            progressUpdate?.invoke(n, total)
        } while (readCount != -1L)
    }
}
