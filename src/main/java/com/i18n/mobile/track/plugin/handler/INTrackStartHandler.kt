/*
 * Handles start, the setup call for analytics: with both appId and channelId present it sets the
 * app id, channel and debug flag and turns off automatic event, page action and fragment tracking,
 * then answers success. A missing argument or an exception during setup answers with the same
 * parameter error.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context
import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.trackError
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.i18n.mobile.track.plugin.protocol.TrackError
import com.i18n.mobile.track.plugin.utils.AppUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INTrackStartHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val ARGUMENT_KEY_APP_ID = "appId"
        const val ARGUMENT_KEY_CHANNEL_ID = "channelId"
    }

    override val methodName: String
        get() = "start"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            val appId = call.argument<String>(ARGUMENT_KEY_APP_ID)
            val channelId = call.argument<String>(ARGUMENT_KEY_CHANNEL_ID)
            if (appId != null && channelId != null) {
                AnalyticsAPI.get(context).setAppId(appId)
                // Debug mode follows whether the host app itself is a debug build, not any
                // argument from Flutter.
                AnalyticsAPI.setDebug(AppUtil.isApkInDebug(context))
                AnalyticsAPI.get(context).setChannel(channelId)
                AnalyticsAPI.setAutoEventEnable(false)
                AnalyticsAPI.setSendPageAction(false)
                AnalyticsAPI.setAutoTrackFragment(false)
                result.voidSuccess()
            } else {
                result.trackError(TrackError.paramError("appId or channelId is empty"))
            }

        } catch (exception: Exception) {
            result.trackError(TrackError.paramError("appId or channelId is empty"))
        }
    }
}
