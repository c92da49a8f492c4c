/*
 * Handles trackEvent by converting the whole argument map into an INTrackEventParam with GsonUtil.
 * When the conversion succeeds and the param reports no missing field, it builds an analytics
 * event from the param and sends it. Otherwise it answers with a parameter error.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context
import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.trackError
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.i18n.mobile.track.plugin.protocol.INTrackEventParam
import com.i18n.mobile.track.plugin.protocol.TrackError
import com.i18n.mobile.track.plugin.utils.GsonUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INTrackEventHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INTrackEventHandler"
    }

    override val methodName: String
        get() = "trackEvent"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A call without arguments gives null here, which leads to a null param and the error
        // branch.
        val map: HashMap<String, String>? = call.arguments()
        val analyticsEventParam = GsonUtil.fromMap(map, INTrackEventParam::class.java)

        if (analyticsEventParam == null || analyticsEventParam.checkHasNullParam()) {
            result.trackError(TrackError.paramError("INTrackEventHandler: AnalyticsParam eventId or eventName is null"))

        }else {
            // A null pageType is sent as an empty string, e.g. pageType null gives pageType(""),
            // so an event without a page still tracks; the event id also serves as the
            // description.
            val pageType = if (analyticsEventParam.pageType == null) "" else analyticsEventParam.pageType
            AnalyticsAPI.get(context).buildEvent(analyticsEventParam.eventId!!)
                .pageType(pageType!!)
                .desc(analyticsEventParam.eventId!!)
                .params(analyticsEventParam.parameter)
                .track()
            result.voidSuccess()
        }
    }
}
