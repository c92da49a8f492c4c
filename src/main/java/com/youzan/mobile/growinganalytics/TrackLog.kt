/*
 * Writes the library's messages to logcat under one tag; errors and stack traces are logged
 * whether or not debug is on.
 */
package com.youzan.mobile.growinganalytics

import android.util.Log

/**
 * The library's log; debug lines only while AnalyticsAPI.setDebug(true).
 */
object TrackLog {
    private const val TAG = "GrowingAnalytics"

    fun d(msg: String) {
        if (AnalyticsAPI.debug) Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun printStackTrace(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
