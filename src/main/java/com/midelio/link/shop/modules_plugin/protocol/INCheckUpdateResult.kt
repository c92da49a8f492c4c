/*
 * Carries the result of an update check as a parcelable value in which every field is nullable.
 * noUpdate sets only hasUpdate to false and leaves the other fields null. hasUpdate sets hasUpdate
 * to true and fills the remaining fields from its arguments.
 */
package com.midelio.link.shop.modules_plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INCheckUpdateResult(
    var hasUpdate: Boolean? = null,
    var pid: Int? = null,
    var desc: String? = null,
    var fileUrl: String? = null,
    var version: String? = null,
    var isForce: Boolean? = null
) : Parcelable {
    companion object {
        fun noUpdate(): INCheckUpdateResult {
            return INCheckUpdateResult(hasUpdate = false)
        }

        /**
         * isForce is a non-null Boolean here, so a result built by this factory never has a null
         * force flag.
         */
        fun hasUpdate(
            pid: Int,
            desc: String?,
            fileUrl: String?,
            version: String?,
            isForce: Boolean
        ): INCheckUpdateResult {
            return INCheckUpdateResult(
                hasUpdate = true,
                pid = pid,
                desc = desc,
                fileUrl = fileUrl,
                version = version,
                isForce = isForce
            )
        }
    }
}
