/*
 * Maps the Flutter method setTrackAccountId onto the analytics session: a missing or empty
 * accountId argument logs the user out, any other value logs them in under that id, and the call
 * always answers success with no value.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context
import android.text.TextUtils
import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INTrackAccountIDHandler(context: Context) : INBaseMethodHandler(context) {
    override val methodName: String
        get() = "setTrackAccountId"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val accountID = call.argument<String>(ARGUMENT_KEY_ACCOUNT_ID)
        // TextUtils.isEmpty is true for both null and "", so the non-null assertion below holds.
        if (TextUtils.isEmpty(accountID)) {
            AnalyticsAPI.get(context).onLogout()
        } else {
            AnalyticsAPI.get(context).onLogin(accountID!!)
        }
        result.voidSuccess()
    }

    companion object {
        const val ARGUMENT_KEY_ACCOUNT_ID = "accountId"
    }
}
