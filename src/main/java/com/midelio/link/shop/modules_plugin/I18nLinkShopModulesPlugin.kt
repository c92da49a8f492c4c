/*
 * Registers a Flutter plugin that sends each method-channel call, by method name, to one handler
 * from a fixed list. onAttachedToEngine must run before any call: it builds the handlers with the
 * application context, replaces the shared companion event channel, and registers this object on
 * the method channel. onDetachedFromEngine unregisters the channel and then calls onDetached on
 * every handler. Handlers that require initialization get an error result until
 * INInitPluginHandler reports initialized.
 */
package com.midelio.link.shop.modules_plugin

import android.content.Context
import com.midelio.link.shop.modules_plugin.base.jsonError
import com.midelio.link.shop.modules_plugin.event.INPluginEventChannel
import com.midelio.link.shop.modules_plugin.handler.INBaseMethodHandler
import com.midelio.link.shop.modules_plugin.handler.INInitBaseFeatureHandler
import com.midelio.link.shop.modules_plugin.handler.INInitPluginHandler
import com.midelio.link.shop.modules_plugin.handler.INLoggerDirPathHandler
import com.midelio.link.shop.modules_plugin.handler.INLoggerHandler
import com.midelio.link.shop.modules_plugin.handler.INLoggerZipPathHandler
import com.midelio.link.shop.modules_plugin.handler.INQCloudVideoUploadHandler
import com.midelio.link.shop.modules_plugin.handler.INUpdateCheckHandler
import com.midelio.link.shop.modules_plugin.handler.INUpdateInstallHandler
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class I18nLinkShopModulesPlugin : FlutterPlugin, MethodCallHandler {
    companion object {
        const val METHOD_CHANNEL_NAME: String = "i18n_link_shop_modules_plugin"

        /// event channel
        lateinit var eventChannel: INPluginEventChannel
    }

    private lateinit var methodChannel: MethodChannel
    private lateinit var methodHandlerList: ArrayList<INBaseMethodHandler>

    /**
     * Order matters: onMethodCall takes the first handler whose methodName matches, so if two
     * handlers share a name the earlier one always wins. A new list is built on every attach.
     */
    private fun createHandlers(context: Context) {
        methodHandlerList =
            arrayListOf(
                /// base feature
                INInitBaseFeatureHandler(context),
                INInitPluginHandler(context),
                INUpdateCheckHandler(context),
                INUpdateInstallHandler(context),
                /// logger
                INLoggerHandler(context),
                INLoggerDirPathHandler(context),
                INLoggerZipPathHandler(context),
                /// qcloud
                INQCloudVideoUploadHandler(context)
            )
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        createHandlers(flutterPluginBinding.applicationContext)
        eventChannel = INPluginEventChannel(flutterPluginBinding.binaryMessenger)
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, METHOD_CHANNEL_NAME)
        methodChannel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        methodHandlerList.forEach { it.onDetached() }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // This is a linear scan of the list. A name that no handler claims ends in notImplemented,
        // which Flutter reports as a missing method.
        val handler = methodHandlerList.firstOrNull { x -> x.methodName == call.method }
        if (handler == null) {
            result.notImplemented()
            return
        }
        // Only handlers whose checkInitState returns true are gated. Others, such as the init
        // handler itself, run even before initialization.
        if (handler.checkInitState()) {
            if (INInitPluginHandler.isInitialized()) {
                handler.handleMethodCall(call, result)
            } else {
                // The call is rejected through the error path, with the code sent as a string.
                result.jsonError(INChannelResult.notInitialized())
            }

        } else {
            handler.handleMethodCall(call, result)
        }
    }
}
