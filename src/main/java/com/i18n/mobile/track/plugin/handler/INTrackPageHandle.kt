/*
 * Shared logic for page tracking calls: subclasses give the method name and event id, and
 * handleMethodCall builds a display event whose page type is the pageName argument and whose
 * params are the parameters map tagged with type page. A missing pageName answers with a parameter
 * error.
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

abstract class INTrackPageHandle(context: Context) : INBaseMethodHandler(context) {
    companion object {
        const val TAG = "INTrackPageHandle"
        const val ARGUMENT_KEY_PAGE_NAME = "pageName"
        const val ARGUMENT_KEY_MAP = "parameters"
    }

    abstract fun getEventId(): String

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing map becomes a new empty one so the type entry can always be added; a
        // caller-supplied type key is overwritten with page.
        val map = call.argument<HashMap<String, Any>>(ARGUMENT_KEY_MAP) ?: HashMap()
        val pageName = call.argument<String>(ARGUMENT_KEY_PAGE_NAME)
        val eventId = getEventId()
        if (pageName != null) {
            map["type"] = "page"
            AnalyticsAPI.get(context).buildEvent(eventId)
                .type("display")
                .pageType(pageName)
                .params(map)
                .track()
            result.voidSuccess()
        } else {
            result.trackError(TrackError.paramError("INTrackPageHandle: page Name is null"))
        }
    }
}
