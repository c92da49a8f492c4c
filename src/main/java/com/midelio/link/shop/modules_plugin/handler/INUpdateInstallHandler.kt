package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.midelio.link.shop.modules_plugin.base.jsonSuccess
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.youzan.apub.updatelib.UpdateEventCenter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * 应用更新弹出的对话框，用户确定后的调用方法，打开系统级别的Google Play/国内应用商店。
 *
 */
class INUpdateInstallHandler(context: Context) : INBaseMethodHandler(context) {
    companion object {
        const val TAG = "INUpdateInstallHandler"
        const val TAG_DOWNLOAD = "INUpdateInstallDownloadTag"
        const val ARGUMENT_KEY_ACTION = "action"
        const val ARGUMENT_EXTRA_DATA = "data"
        const val ARGUMENT_EXTRA_LOCALE = "locale"
        const val ARGUMENT_ACTION_UPDATE_CANCEL = "updateCancel"
        const val ARGUMENT_ACTION_UPDATE = "update"
    }

    /**
     * Always unregisters the TAG_DOWNLOAD listener, and replies with success only when ok is true
     * and result is non-null.
     */
    private fun finishUpdate(result: Result? = null, ok: Boolean? = false) {
        UpdateEventCenter.get().cancelRegisterByTag(context, TAG_DOWNLOAD)
        val bIsResultOK = ok ?: false
        if (bIsResultOK && result != null) {
            jsonSuccess(result, INChannelResult.success())
        }
    }

    private fun openMarketPage(result: Result, data: String?, locale: String?) {
        finishUpdate(null)
        val appContext = context.applicationContext
        val uri = Uri.parse("market://details?id=${appContext.packageName}")
        val goMarket = Intent().apply {
            action = Intent.ACTION_VIEW
            setData(uri)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(goMarket)
        // Success means only that the store page was launched; it does not mean the update was
        // installed.
        jsonSuccess(result, INChannelResult.success())
    }

    override fun handleMethodCall(call: MethodCall, result: Result) {
        when (call.argument<String>(ARGUMENT_KEY_ACTION)) {
            ARGUMENT_ACTION_UPDATE_CANCEL -> finishUpdate(result, true)
            ARGUMENT_ACTION_UPDATE -> openMarketPage(
                result,
                call.argument<String>(ARGUMENT_EXTRA_DATA),
                call.argument<String>(ARGUMENT_EXTRA_LOCALE))
            else -> result.notImplemented()
        }
    }

    override fun checkInitState(): Boolean = true
    override val methodName: String
        get() = "installAppUpdate"

    override fun onDetached() {
        finishUpdate(null)
    }
}
