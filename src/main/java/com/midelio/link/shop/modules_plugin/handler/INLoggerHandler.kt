/*
 * Answers logger by mapping the level letter to one of INLogUtil's functions and calling that
 * function with the message. It needs no initPlugin.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.utils.INLogUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Writes Flutter's log lines through INLogUtil at the level given (v, d, i, w or e).
 */
class INLoggerHandler(context: Context) : INBaseMethodHandler(context) {
    override fun handleMethodCall(call: MethodCall, result: Result) {
        val message = call.argument<String>("message")
        // Any other letter, or no level at all, maps to null. For example, level "x" with message
        // "hi" logs nothing and answers argumentInvalid.
        val log: ((String?) -> Unit)? = when (call.argument<String>("level")) {
            "v" -> INLogUtil::v
            "d" -> INLogUtil::d
            "i" -> INLogUtil::i
            "w" -> INLogUtil::w
            "e" -> INLogUtil::e
            else -> null
        }
        if (log == null || message == null) {
            jsonError(result, INChannelResult.argumentInvalid())
            return
        }
        // Both checks pass only here, so the message is never null when it is logged.
        log(message)
        jsonSuccess(result, INChannelResult.success())
    }

    override fun checkInitState(): Boolean = false
    override val methodName: String
        get() = "logger"
}
