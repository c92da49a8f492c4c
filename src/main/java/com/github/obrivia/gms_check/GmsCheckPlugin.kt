/*
 * Exposes one Flutter method-channel call that reports whether the Google Play services package is
 * installed and enabled on the device. The context and channel are set when the engine attaches
 * and cleared when it detaches.
 */
package com.github.obrivia.gms_check

import android.content.Context
import android.content.pm.PackageManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

const val METHOD_CHANNEL = "com.github.obrivia.gms_check"
const val IS_GMS_AVAILABLE = "isGmsAvailable"

/**
 * Answers [IS_GMS_AVAILABLE] with whether the Google Play services package is installed and enabled.
 */
class GmsCheckPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private var context: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler before clearing the fields stops the messenger from routing further
        // calls here.
        channel?.setMethodCallHandler(null)
        channel = null
        context = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == IS_GMS_AVAILABLE) {
            result.success(isGmsAvailable())
        } else {
            result.notImplemented()
        }
    }

    private fun isGmsAvailable(): Boolean = try {
        // A missing package makes getApplicationInfo throw NameNotFoundException; an installed but
        // disabled package returns false through the enabled flag.
        context!!.packageManager.getApplicationInfo(GMS_PACKAGE, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private companion object {
        const val GMS_PACKAGE = "com.google.android.gms"
    }
}
