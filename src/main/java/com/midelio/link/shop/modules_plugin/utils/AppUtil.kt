/*
 * Gathers small Android helpers: reading a process name from the Linux proc file system, testing
 * the app's debuggable flag, reading an asset into text, and building two log directory paths.
 * They share no state and may be called in any order; the readers print errors and return null.
 */
package com.midelio.link.shop.modules_plugin.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader

object AppUtil {
    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            // An empty file makes readLine return null, which fails this non-null declaration; the
            // Throwable catch then turns that into a null result.
            var processName: String = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }

    fun isApkInDebug(context: Context): Boolean {
        return try {
            val applicationInfo = context.applicationInfo
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
    }

    fun readAssetFile(context: Context?, assetFileName: String): String? {
        try {
            // A null context gives a null stream, so the reader constructor throws and the method
            // returns null.
            val inputReader = InputStreamReader(
                context?.assets?.open(assetFileName)
            )
            val bufReader = BufferedReader(inputReader)
            var line: String?
            val result = StringBuilder()
            while (bufReader.readLine().also { line = it } != null) {
                result.append(line)
                // Every line, the last included, gets a "\n", so line endings come out normalized.
                result.append("\n")
            }
            bufReader.close()
            return result.toString()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getLogsFileDir(context: Context): String {
        // Only builds the path; nothing here creates the directory.
        return context.filesDir.path + "/allValuesLogs"
    }

    fun getLogsZipFileDir(context: Context): String {
        return context.cacheDir.path + "/allValuesLogsZip"
    }
}
