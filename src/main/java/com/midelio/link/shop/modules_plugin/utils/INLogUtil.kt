/*
 * Forwards messages at five levels to XLog unchanged, so all output formatting comes from XLog's
 * setup.
 */
package com.midelio.link.shop.modules_plugin.utils

import com.elvishew.xlog.XLog

object INLogUtil {
    fun v(message: String?) {
        XLog.v(message)
    }

    fun i(message: String?) {
        XLog.i(message)
    }

    fun d(message: String?) {
        XLog.d(message)
    }

    fun w(message: String?) {
        XLog.w(message)
    }

    fun e(message: String?) {
        XLog.e(message)
    }
}
