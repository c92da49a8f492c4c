/*
 * Answers initPlugin by reading the gateway keys from the call, starting UpdateManager with them,
 * and then setting the flag that isInitialized reports.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.youzan.apub.updatelib.UpdateManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Initialises the update library with the app's keys; the handlers that check the init state wait for it.
 */
class INInitPluginHandler(context: Context) : INBaseMethodHandler(context) {
    companion object {
        /**
         * The flag lives in the companion, so every instance shares it. It is set only after a
         * successful init, and no shown code clears it.
         */
        private var initialized = false

        fun isInitialized(): Boolean = initialized
    }

    override fun handleMethodCall(call: MethodCall, result: Result) {
        val apubKey = call.argument<String>("apubKey")
        val appId = call.argument<String>("appId")
        val appSecret = call.argument<String>("appSecret")
        // All three keys are required. A missing key answers argumentInvalid and leaves the flag
        // untouched.
        if (apubKey == null || appId == null || appSecret == null) {
            jsonError(result, INChannelResult.argumentInvalid())
            return
        }
        // An absent channel becomes the empty string, so the five-argument init is always used.
        UpdateManager.get().init(context, apubKey, appId, appSecret, call.argument<String>("channel") ?: "")
        initialized = true
        jsonSuccess(result, INChannelResult.success())
    }

    override fun checkInitState(): Boolean = false
    override val methodName: String
        get() = "initPlugin"
}
