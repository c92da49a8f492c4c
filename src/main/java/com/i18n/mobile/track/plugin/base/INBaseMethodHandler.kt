/*
 * Base type for channel method handlers: each subclass names the method it answers and replies
 * through the Result it is given. It keeps a mutable context for that work and has an empty
 * onDetached hook.
 */
package com.i18n.mobile.track.plugin.base

import android.content.Context

import androidx.annotation.NonNull

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONException

abstract class INBaseMethodHandler(context: Context) {

    var context = context

    abstract val methodName: String

    @Throws(JSONException::class)
    abstract fun handleMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result);

    public fun onDetached() {}
}
