/*
 * Holds the status code and optional message of an install attempt as a parcelable value.
 */
package com.midelio.link.shop.modules_plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INInstallUpdateResult(
    var code: Int,
    var msg: String? = null
) : Parcelable
