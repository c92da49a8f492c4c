/*
 * Answers loggerDirPath with the log folder from AppUtil, wrapped in a success result. It needs no
 * initPlugin, so Flutter can find the logs before the plug-in is set up.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.utils.AppUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Answers the path of the folder the log files are written to.
 */
class INLoggerDirPathHandler(context: Context) : INBaseMethodHandler(context) {
    override fun handleMethodCall(call: MethodCall, result: Result) {
        jsonSuccess(result, INChannelResult.success(AppUtil.getLogsFileDir(context)))
    }

    override fun checkInitState(): Boolean = false
    override val methodName: String
        get() = "loggerDirPath"
}
