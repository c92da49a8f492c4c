/*
 * Base for the plug-in's channel methods. A subclass names its method, answers the call through
 * the Result it is given, and says whether the call needs initPlugin first. The protected helpers
 * only forward to the base package's extension functions for Result and for the upload parameter.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import com.midelio.link.shop.modules_plugin.base.convertVideoToken
import com.midelio.link.shop.modules_plugin.base.jsonError
import com.midelio.link.shop.modules_plugin.base.jsonSuccess
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.protocol.INQCloudUploadVideoParam
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * One method of the channel: the plug-in picks the handler whose [methodName] matches the call.
 */
abstract class INBaseMethodHandler(val context: Context) {
    abstract val methodName: String

    abstract fun handleMethodCall(call: MethodCall, result: Result)

    /** Whether the call must wait for initPlugin. */
    open fun checkInitState(): Boolean = true

    /**
     * Empty by default, so a handler overrides it only when it has its own teardown.
     */
    open fun onDetached() {
    }

    protected fun jsonError(result: Result, error: INChannelResult) = result.jsonError(error)

    protected fun jsonSuccess(result: Result, success: INChannelResult) = result.jsonSuccess(success)

    protected fun convertVideoToken(param: INQCloudUploadVideoParam) = param.convertVideoToken()
}
