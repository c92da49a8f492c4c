/*
 * Answers initBaseFeature with success once XLog is set up. Because it overrides checkInitState to
 * false, it can run before initPlugin, so logging works from the first call.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.file.FilePrinter
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.utils.AppUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Sets up XLog, which INLogUtil writes through: into the log folder, and to logcat in a debug build.
 */
class INInitBaseFeatureHandler(context: Context) : INBaseMethodHandler(context) {
    override fun handleMethodCall(call: MethodCall, result: Result) {
        val filePrinter = FilePrinter.Builder(AppUtil.getLogsFileDir(context)).build()
        if (AppUtil.isApkInDebug(context)) {
            // LogLevel.ALL keeps every level in both builds, and only the printers differ, so
            // release builds still write verbose lines to the files.
            XLog.init(LogLevel.ALL, AndroidPrinter(), filePrinter)
        } else {
            XLog.init(LogLevel.ALL, filePrinter)
        }
        jsonSuccess(result, INChannelResult.success())
    }

    override fun checkInitState(): Boolean = false
    override val methodName: String
        get() = "initBaseFeature"
}
