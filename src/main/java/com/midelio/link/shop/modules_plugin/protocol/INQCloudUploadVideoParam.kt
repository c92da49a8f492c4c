/*
 * Holds the id, token, upload endpoint and two paths for a cloud video upload as a Parcelable;
 * checkHasNullParam reports whether any of the five is unset.
 */
package com.midelio.link.shop.modules_plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INQCloudUploadVideoParam(var id: String? = null, var token: String? = null, var uploadApi: String? = null,
                                    var videoPath: String? = null, var filePath: String? = null)
    : Parcelable {

    // true if any of the fields is null
    fun checkHasNullParam(): Boolean {
        return (id == null || token == null || uploadApi == null || videoPath == null || filePath == null)
    }
}
