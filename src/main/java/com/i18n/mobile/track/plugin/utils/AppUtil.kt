/*
 * Reports whether the running app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo
 * flags, and returns false if reading them throws.
 */
package com.i18n.mobile.track.plugin.utils

import android.content.Context
import android.content.pm.ApplicationInfo

object AppUtil {
    /**
     * 判断apk文件是否为编译debug
     */
    fun isApkInDebug(context: Context): Boolean {
        return try {
            val info = context.applicationInfo
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }
}
