/*
 * Answers loggerZipPath by packing every plain file of the log folder into logs.zip and returning
 * that file's path. Subfolders are skipped, and entries use bare file names.
 */
package com.midelio.link.shop.modules_plugin.handler

import android.content.Context
import com.midelio.link.shop.modules_plugin.protocol.INChannelResult
import com.midelio.link.shop.modules_plugin.utils.AppUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Zips the log folder's files into one file and answers its path.
 */
class INLoggerZipPathHandler(context: Context) : INBaseMethodHandler(context) {
    override fun handleMethodCall(call: MethodCall, result: Result) {
        // The same name is reused, and opening the output stream truncates the file, so each call
        // replaces the previous archive.
        val zipFile = File(AppUtil.getLogsZipFileDir(context), "logs.zip")
        zipFile.parentFile?.mkdirs()
        ZipOutputStream(zipFile.outputStream()).use { zip ->
            File(AppUtil.getLogsFileDir(context)).listFiles()?.filter { it.isFile }?.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        jsonSuccess(result, INChannelResult.success(zipFile.path))
    }

    override fun checkInitState(): Boolean = false
    override val methodName: String
        get() = "loggerZipPath"
}
