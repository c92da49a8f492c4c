/*
 * Pairs an event name with an untyped payload in a parcelable; the payload is written as a raw
 * value.
 */
package com.midelio.link.shop.modules_plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Keep
@Parcelize
data class INEventResult(
    var event: String,
    var data: @RawValue Any? = null
) : Parcelable
