/*
 * Handles setTrackContext by reading a string-keyed map from the values argument and registering
 * it with the analytics instance as context properties for later events; a missing map answers
 * with a parameter error instead.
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

class INTrackContextHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INTrackProperties"
        const val ARGUMENT_KEY_MAP = "values"
    }

    override val methodName: String
        get() = "setTrackContext"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val superProperties = call.argument<Map<String, Any>>(ARGUMENT_KEY_MAP)
        // An empty map is not null, so it is still registered and answered with success; only an
        // absent or null argument fails.
        if (superProperties != null) {
            AnalyticsAPI.get(context).registerContextProperties(superProperties)
            result.voidSuccess()
        } else {
            result.trackError(TrackError.paramError("INTrackProperties: SuperProperties is null"))
        }
    }
}
