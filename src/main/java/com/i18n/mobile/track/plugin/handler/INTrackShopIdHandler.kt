/*
 * Handles setTrackShopId by handing the shopId string argument to the analytics instance and
 * answering success; a null or missing shopId answers with a parameter error without calling
 * setShopId.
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

class INTrackShopIdHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INTrackShopIdHandler"
        const val ARGUMENT_KEY_SHOP_ID = "shopId"
    }

    override val methodName: String
        get() = "setTrackShopId"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val shopId = call.argument<String>(ARGUMENT_KEY_SHOP_ID)

        // Empty strings are accepted; only null is rejected, e.g. shopId "" still reaches
        // setShopId.
        if (shopId != null) {
            AnalyticsAPI.get(context).setShopId(shopId)
            result.voidSuccess()
        } else {
            result.trackError(TrackError.paramError("INTrackShopIdHandler: shopId is null"))
        }
    }
}
