/*
 * Parcelable event pairing an upload id with its progress value, passable between Android
 * components.
 */
package com.midelio.link.shop.modules_plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INQCloudVideoUploadProgressEvent(var id: String, var progress: Double)
    : Parcelable
