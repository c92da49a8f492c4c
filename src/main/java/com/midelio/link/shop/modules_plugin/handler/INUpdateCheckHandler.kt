/*
 * Handles the "checkAppUpdate" channel call, which is driven by a string "action" argument. For
 * "check", a listener is registered under TAG_CHECK with the update event center, then
 * UpdateManager starts a check. Each listener callback replies once with an update result or an
 * error and then unregisters the listener. For "checkCancel", the listener is unregistered and the
 * call replies with success; detaching unregisters it without replying.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import com.midelio.link.shop.modules_plugin.base.jsonError
import com.midelio.link.shop.modules_plugin.base.jsonSuccess
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.protocol.INCheckUpdateResult
import com.midelio.link.shop.modules_plugin.utils.INLogUtil
import com.youzan.apub.updatelib.UpdateEventCenter
import com.youzan.apub.updatelib.UpdateListener
import com.youzan.apub.updatelib.UpdateManager
import com.youzan.apub.updatelib.UpdateShare
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * 检查版本更新处理器
 *
 * **Android 实现**:
 * - `UpdateManager`: `com/youzan/apub/updatelib/UpdateManager.java`
 *
 */
class INUpdateCheckHandler(context: Context) : INBaseMethodHandler(context) {
    companion object {
        const val TAG = "INUpdateCheckHandler"
        const val TAG_CHECK = "INCheckUpdateTag"
        const val ARGUMENT_KEY_ACTION = "action"
        const val ARGUMENT_ACTION_CHECK_CANCEL = "checkCancel"
        const val ARGUMENT_ACTION_CHECK = "check"
    }

    /**
     * Always unregisters the TAG_CHECK listener, but replies only when ok is true and result is
     * non-null; a null ok counts as false. For example, finishCheck(result, true) replies with
     * success, while finishCheck() only unregisters.
     */
    internal fun finishCheck(result: Result? = null, ok: Boolean? = false) {
        UpdateEventCenter.get().cancelRegisterByTag(context, TAG_CHECK)
        val bIsResultOK = ok ?: false
        if (bIsResultOK && result != null) {
            jsonSuccess(result, INChannelResult.success())
        }
    }

    private fun checkUpdate(result: Result) {
        // Removes any listener left under TAG_CHECK by an earlier check before the new one is
        // registered.
        finishCheck()
        UpdateEventCenter.get().registerCheckResult(context, object : UpdateListener {
            override fun hasNewVersion(
                pkgId: Int,
                changeLog: String?,
                downloadUrl: String?,
                version: String?,
                updateType: Int
            ) {
                // updateType FORCE_UPDATE is reported as a forced update; any other value is
                // reported as optional.
                jsonSuccess(result, INChannelResult.success(
                    INCheckUpdateResult.hasUpdate(
                        pid = pkgId,
                        desc = changeLog,
                        fileUrl = downloadUrl,
                        version = version,
                        isForce = updateType == UpdateShare.FORCE_UPDATE
                    )
                ))
                // Unregistering right after the reply keeps later check events from answering the
                // same result again.
                finishCheck()
            }

            override fun hasNewVersionForPage(
                pkgId: Int,
                changeLog: String?,
                downloadUrl: String?,
                version: String?,
                updateType: Int,
                pageName: String?
            ) {
                // Page-specific updates are reported to Dart as no update; the version details are
                // dropped.
                jsonSuccess(result, INChannelResult.success(INCheckUpdateResult.noUpdate()))
                finishCheck()
            }

            override fun noUpdate() {
                jsonSuccess(result, INChannelResult.success(INCheckUpdateResult.noUpdate()))
                finishCheck()
            }

            override fun onError(e: Throwable?) {
                INLogUtil.d("${TAG}: checkUpdate onError: ${e?.message}")
                // Errors reply with a request error, and the exception message goes only to the
                // log.
                jsonError(result, INChannelResult.requestError())
                finishCheck()
            }
        }, TAG_CHECK)
        // The listener has to be registered before this call so the check's events reach it.
        UpdateManager.get().checkByCusUi()
    }

    override fun handleMethodCall(call: MethodCall, result: Result) {
        // 版本更新只有一个action，是字符串
        val action = call.argument<String>(ARGUMENT_KEY_ACTION)
        when (action) {
            // Replies with success at once and does not answer a check that is still pending.
            ARGUMENT_ACTION_CHECK_CANCEL -> finishCheck(result, true)
            ARGUMENT_ACTION_CHECK -> checkUpdate(result)
            else -> result.notImplemented()
        }
    }

    override fun checkInitState(): Boolean = true
    override val methodName: String
        get() = "checkAppUpdate"

    override fun onDetached() {
        // Passes no result, so detaching only unregisters the listener.
        finishCheck(null)
    }
}
