/*
 * Parcelable error made of a code, an optional message and raw data; paramError builds the fixed
 * code with "Invalid arguments" as the default message.
 */
package com.i18n.mobile.track.plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class TrackError(
    var code: String,
    var msg: String? = null,
    var data: @kotlinx.parcelize.RawValue Any? = null
) : Parcelable {

    companion object {
        fun paramError(message: String? = "Invalid arguments"): TrackError {
            return TrackError("-909099", message)
        }
    }


}
