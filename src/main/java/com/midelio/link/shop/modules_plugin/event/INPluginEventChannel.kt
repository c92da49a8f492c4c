/*
 * Bridges native events to a Flutter EventChannel. The stream handler keeps the sink Flutter hands
 * over while it listens, and sendResult wraps each event and posts it to the main thread.
 */
package com.midelio.link.shop.modules_plugin.event

import android.os.Handler
import android.os.Looper
import com.midelio.link.shop.modules_plugin.base.jsonSuccess
import com.midelio.link.shop.modules_plugin.protocol.INEventResult
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

/**
 * The plug-in's event stream to Flutter: each event goes out as INEventResult JSON while Flutter listens.
 */
class INPluginEventChannel(messenger: BinaryMessenger) : EventChannel.StreamHandler {
    private var eventSink: EventChannel.EventSink? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        EventChannel(messenger, "i18n_link_shop_modules_plugin/event").setStreamHandler(this)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    fun sendResult(event: String, data: Any?) {
        // The sink is read when the post runs, not when it is queued. An event sent with no
        // listener, or with a listener that cancels before the post runs, is dropped.
        mainHandler.post { eventSink?.jsonSuccess(INEventResult(event, data)) }
    }
}
