/*
 * Collects what an upload needs from a content uri: mediaMessage reads the MIME type, then the
 * size and display name from the first query row, and wraps them with the uri in a
 * MediaUploadArgument. md5 separately hashes a string's bytes.
 */
package com.youzan.mobile.zanuploader.tencent

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.math.BigInteger
import java.security.MessageDigest

/**
 * MD5 digest of the string as 32 hex characters
 *
 */
internal fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    // Signum 1 keeps the value non-negative; padStart restores the leading zeros that toString(16)
    // drops, e.g. for a digest starting with 0x0a.
    return BigInteger(1, md.digest(toByteArray()))
            .toString(16)
            .padStart(32, '0')
}

/**
 * Get media message
 *
 * @param context 上下文
 * @param uri 文件的uri
 * @return 媒体文件相关信息
 */
internal fun mediaMessage(context: Context, uri: Uri): MediaUploadArgument {
    val resolver: ContentResolver = context.contentResolver
    val mediaUrlMessage = MediaUrlMessage()
    mediaUrlMessage.fileType = resolver.getType(uri)!!
    resolver.query(uri, null, null, null, null)!!.use { cursor ->
        cursor.moveToFirst()
        val indexSize = cursor.getColumnIndex(OpenableColumns.SIZE)
        val indexName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        mediaUrlMessage.sourceSize = cursor.getLong(indexSize)
        mediaUrlMessage.fileName = cursor.getString(indexName)
    }
    return MediaUploadArgument(uri, mediaUrlMessage)
}
