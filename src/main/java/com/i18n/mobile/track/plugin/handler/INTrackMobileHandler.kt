/*
 * Handles setTrackMobile by passing the mobile string argument to the analytics instance; a
 * missing or null argument answers with a parameter error and never calls setMobile.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context
import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.trackError
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.i18n.mobile.track.plugin.protocol.TrackError
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INTrackMobileHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INTrackMobileHandler"
        const val ARGUMENT_KEY_MOBILE = "mobile"
    }

    override val methodName: String
        get() = "setTrackMobile"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val mobile = call.argument<String>(ARGUMENT_KEY_MOBILE)

        // Only null is rejected; an empty string is still passed to setMobile and answered with
        // success.
        if (mobile != null) {
            AnalyticsAPI.get(context).setMobile(mobile)
            result.voidSuccess()
        } else {
            result.trackError(TrackError.paramError("INTrackMobileHandler: mobile is null"))
        }

    }
}
