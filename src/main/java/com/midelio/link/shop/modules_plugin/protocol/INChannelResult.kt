/*
 * Wraps the outcome of a channel call as a parcelable status code, an optional message and an
 * untyped payload. The companion factories build it. success uses code 200. Each error factory
 * passes its fixed negative code and message to failure, which leaves data null.
 */
package com.midelio.link.shop.modules_plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Keep
@Parcelize
data class INChannelResult(
    var code: Int,
    var msg: String? = null,
    var data: @RawValue Any? = null,
) : Parcelable {

    companion object {
        fun success(data: Any? = null, msg: String? = null): INChannelResult {
            return INChannelResult(
                code = 200,
                msg = msg,
                data = data
            )
        }

        fun argumentInvalid(): INChannelResult {
            return failure(-3330, "Invalid arguments")
        }

        fun serializationFailed(): INChannelResult {
            return failure(-3331, "Serialization failed")
        }

        fun requestError(): INChannelResult {
            return failure(-3332, "request error")
        }

        fun permissionError(): INChannelResult {
            return failure(-3333, "permission not allow")
        }

        fun notInitialized(): INChannelResult {
            return failure(-3334, "please init plugin at first")
        }

        fun qCloudUploadVideoError(): INChannelResult {
            return failure(-40000, "Video upload error")
        }

        private fun failure(code: Int, msg: String?): INChannelResult {
            return INChannelResult(code, msg, null)
        }
    }
}
