/*
 * Wraps android.util.Log and drops every message while sEnabled is false, as well as any message
 * that is null or empty.
 */
package com.youzan.mobile.zanpermissions;

import android.text.TextUtils;
import android.util.Log;

public class YzLog {

    /**
     * Starts false, so nothing is logged by default.
     */
    private static boolean sEnabled;

    public static void d(String tag, String message) {
        if (sEnabled && !TextUtils.isEmpty(message)) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (sEnabled && !TextUtils.isEmpty(message)) {
            Log.e(tag, message);
        }
    }

    public static void handleException(String tag, String message, Throwable e) {
        if (sEnabled && !TextUtils.isEmpty(message)) {
            // Appends a "crash log" line to the message, and Log adds the throwable's stack trace.
            Log.e(tag, String.format("msg:%s \n crash log", message), e);
        }
    }

    public static void i(String tag, String message) {
        if (sEnabled && !TextUtils.isEmpty(message)) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (sEnabled && !TextUtils.isEmpty(message)) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String detailMessage, Throwable throwable) {
        if (sEnabled && !TextUtils.isEmpty(detailMessage)) {
            // detailMessage only decides whether anything is logged. The text written is always
            // "crash log: " plus the throwable.
            Log.e(tag, "crash log: ", throwable);
        }
    }
}
