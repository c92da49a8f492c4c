/*
 * Holds a content uri with its media details and optional meta, which is null by default.
 */
package com.youzan.mobile.zanuploader.tencent

import android.net.Uri

internal data class MediaUploadArgument(val uri: Uri, val mediaUrlMessage: MediaUrlMessage, val meta: Map<String, Any?>? = null) {

}
