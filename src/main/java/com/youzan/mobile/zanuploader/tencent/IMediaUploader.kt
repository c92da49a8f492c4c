/*
 * Contract for media uploaders. One method uploads parallel lists of tokens, streams and sizes as
 * an Observable with a progress callback. The other compresses a stream into a key/value map.
 */
package com.youzan.mobile.zanuploader.tencent

import io.reactivex.Observable
import java.io.IOException
import java.io.InputStream

abstract class IMediaUploader<T> {
	abstract fun executeUploadTask(
		tokenList: List<String>,
		dataList: List<InputStream>,
		sizeList: List<Long>,
		progressUpdate: (Long, Long) -> Unit
	): Observable<T>

	@Throws(IOException::class)
	abstract fun executeCompressTask(sourceInput: InputStream): Map<String, Any>
}
