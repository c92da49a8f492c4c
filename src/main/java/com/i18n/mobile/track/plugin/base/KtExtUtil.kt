/*
 * Shorthand extensions on Result: trackError forwards a TrackError's code, msg and data to error,
 * and voidSuccess replies success with null.
 */
package com.i18n.mobile.track.plugin.base

import com.i18n.mobile.track.plugin.protocol.TrackError

import io.flutter.plugin.common.MethodChannel

fun MethodChannel.Result.trackError(error: TrackError) {
    this.error(error.code, error.msg, error.data)
}

fun MethodChannel.Result.voidSuccess() {
    this.success(null)
}
