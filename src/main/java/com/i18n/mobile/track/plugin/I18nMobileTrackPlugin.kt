/*
 * Routes calls on the "i18n_mobile_track_plugin" channel to a fixed list of handler objects, each
 * of which claims one method name. The handlers are built with the application context when the
 * engine attaches. onMethodCall picks the first handler whose methodName matches call.method and
 * lets it answer the Result; if none matches, it replies notImplemented. On detach, the channel
 * stops dispatching and each handler receives onDetached.
 */
package com.i18n.mobile.track.plugin

import android.content.Context

import androidx.annotation.NonNull

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.handler.INTrackAccountIDHandler
import com.i18n.mobile.track.plugin.handler.INTrackContextHandler
import com.i18n.mobile.track.plugin.handler.INTrackEnvironmentHandler
import com.i18n.mobile.track.plugin.handler.INTrackEventHandler
import com.i18n.mobile.track.plugin.handler.INTrackMobileHandler
import com.i18n.mobile.track.plugin.handler.INTrackPageBeginHandler
import com.i18n.mobile.track.plugin.handler.INTrackPageEndHandler
import com.i18n.mobile.track.plugin.handler.INTrackShopIdHandler
import com.i18n.mobile.track.plugin.handler.INTrackStartHandler

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import org.json.JSONException

class I18nMobileTrackPlugin : FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Holds one handler per supported method and is lateinit, so it exists only after
     * onAttachedToEngine has run.
     */
    private lateinit var methodHandlerList : ArrayList<INBaseMethodHandler>

    private fun initMethodHandlers(context: Context) {
        // Order matters only if two handlers share a methodName: find returns the earlier one, so
        // the later one would never be reached.
        methodHandlerList = arrayListOf(
            INTrackPageBeginHandler(context),
            INTrackPageEndHandler(context),
            INTrackEventHandler(context),
            INTrackContextHandler(context),
            INTrackMobileHandler(context),
            INTrackAccountIDHandler(context),
            INTrackEnvironmentHandler(context),
            INTrackShopIdHandler(context),
            INTrackStartHandler(context)
        )
    }

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {

        // The handlers are created before this plugin is registered as the channel handler, so no
        // incoming call can reach an uninitialized methodHandlerList.
        initMethodHandlers(flutterPluginBinding.applicationContext)

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "i18n_mobile_track_plugin")
        channel.setMethodCallHandler(this)
    }


    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        methodHandlerList.forEach {
            it.onDetached()
        }
    }

    @Throws(JSONException::class)
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        // This is a linear search over the nine handlers; a method name that no handler claims
        // matches nothing and falls through to notImplemented.
        val methodHandler = methodHandlerList.find {
            it.methodName == call.method
        }

        if (methodHandler == null) {
            result.notImplemented()
        } else {
            // The chosen handler owns the Result and must reply exactly once; a JSONException it
            // throws propagates out of this call.
            methodHandler.handleMethodCall(call, result)
        }
    }
}
