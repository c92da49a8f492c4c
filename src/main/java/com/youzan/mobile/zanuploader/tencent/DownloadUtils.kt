/*
 * Downloads files with OkHttp, finds, renames and deletes files in a youzan folder on external
 * storage, and compresses bitmaps to JPEG. Lookups match on the last path segment:
 * getExtensionFile takes the text after the last slash, and getFileName also drops the extension.
 * getFileUrl and getFileImgUrl then scan videoPath for a file with that name. interactionName uses
 * getFileUrl to rename a file inside that folder. downLoad reports through DownloadListener,
 * posting most calls to the main looper.
 */
package com.youzan.mobile.zanuploader.tencent

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadUtils {

    interface DownloadListener {

        fun onStartDownload()

        fun onProgress(progress: Int)

        fun onFinishDownload()

        fun onFail(errorInfo: String)
    }

    /**
     * Tries JPEG qualities 100, 90 and so on down to 0 until the output is at most 1048576 bytes.
     * If quality 0 is still larger, the loop ends with quality at -10 and returns that last
     * output.
     */
    fun toCompress(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)  //质量压缩方法
        //循环判断如果压缩后图片是否大于1M,大于继续压缩目标大小1M
        while (output.size() > 1048576L && quality >= 0) {
            //清空output
            output.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)  //这里压缩options，把压缩后的数据存放到output中
            quality -= 10   //每次都减少10
        }
        return output.toByteArray()
    }

    /**
     * Returns the text after the last slash, so "a/b/c.mp4" gives "c.mp4". A path with no slash,
     * or one ending in a slash, gives "".
     */
    fun getExtensionFile(pathName: String): String {
        val slash = pathName.lastIndexOf("/")
        var file = ""
        if (slash != -1) {
            file = pathName.substring(slash + 1)
        }
        return file
    }


    /**
     * Returns false and leaves MediaStore untouched unless the path is an existing file. Otherwise
     * it deletes the file, then the video row whose DATA equals its absolute path.
     */
    fun deleteSingleFile(context: Context, filePath: String): Boolean {
        val file = File(filePath)
        // 路径为文件且不为空则进行删除
        val absolutePath = file.absolutePath
        if (file.exists() && file.isFile) {
            // 文件
            file.delete()
            context.contentResolver.delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?",
                    arrayOf(absolutePath))
            return true
        }
        return false
    }

    /**
     * Start, finish and fail are posted to the main looper. onProgress is called directly on the
     * OkHttp callback thread. destFileDir is opened as the output file itself, and only for a
     * successful status.
     */
    fun downLoad(url: String, destFileDir: String, listener: DownloadUtils.DownloadListener) {
        val request = Request.Builder().url(url).build()
        //这里需要把请求到的call加入等待队列
        //网络请求回调
        OkHttpClient().newCall(request).enqueue(object : Callback {
            // Failures before any response reach the listener on the main thread with the
            // exception message, or with its toString when the message is null.
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post { listener.onFail(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val buf = ByteArray(2048)
                var len = 0
                var `is`: InputStream? = null
                var fos: FileOutputStream? = null
                //储存下载文件的目录
                val videoDir = File(videoPath)
                if (!videoDir.exists()) {
                    videoDir.mkdirs()
                }
                try {
                    // Start is posted before the status check, so a failed status produces
                    // onStartDownload followed by onFail.
                    Handler(Looper.getMainLooper()).post { listener.onStartDownload() }
                    // 下载开始
                    `is` = response.body()?.byteStream()
                    // An error status fails the download; its body is not saved.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                    // 文件长度
                    val total = response.body()?.contentLength()
                    fos = FileOutputStream(destFileDir)
                    var sumLen: Long = 0
                    while (true) {
                        // A null body makes this throw, and the catch below turns that into
                        // onFail.
                        len = `is`!!.read(buf)
                        if (len == -1) {
                            break
                        }
                        fos.write(buf, 0, len)
                        // 文件已下载长度
                        sumLen += len.toLong()
                        // After 4096 of 16384 bytes this gives 4096 / 16384 * 100 = 25.
                        val progress = (sumLen * 1.0f / total!! * 100).toInt()
                        // 下载进度, unknown without a contentLength (-1)
                        if (total > 0) listener.onProgress(progress)
                    }
                    fos.flush()
                    // 下载完成
                    Handler(Looper.getMainLooper()).post { listener.onFinishDownload() }
                } catch (e: Exception) {

                    // Every exception, including the HTTP status one, is reported as e.toString(),
                    // so the text includes the exception class name.
                    Handler(Looper.getMainLooper()).post { listener.onFail(e.toString()) }
                } finally {
                    // Close errors are swallowed so that a failing input close still lets the
                    // output stream close.
                    try {
                        `is`?.close()
                    } catch (e: IOException) {
                    }

                    try {
                        fos?.close()
                    } catch (e: IOException) {
                    }

                }
            }
        })
    }

    /**
     * Looks in videoPath for a file named after the url's base name with a .png, .webp or .jpg
     * extension, and returns its absolute path or "". For "h/x/cat.gif", the name "cat" matches
     * "cat.jpg". When several files match, the first in listFiles order wins.
     */
    fun getFileImgUrl(url: String): String {
        val fileName = getFileName(url)
        val fileDir = videoPath

        val fileFolder = File(fileDir)
        // mkdir creates only the last folder level. If the folder still does not exist, listFiles
        // returns null and the result is "".
        if (!fileFolder.exists()) {
            fileFolder.mkdir()
        }

        val files = fileFolder.listFiles()
        val urlIMGPng = "$fileName.png"
        val urlIMGPWebp = "$fileName.webp"
        val urlIMGJpg = "$fileName.jpg"
        files?.forEach {
            val entryName = getExtensionFile(it.path)
            if (urlIMGPng == entryName || urlIMGJpg == entryName || urlIMGPWebp == entryName) {
                return it.absolutePath
            }
        }
        return ""
    }

    /**
     * "x/y/photo.jpg" and "photo.jpg" both give "photo". The result is "" when the last segment has
     * no dot.
     */
    fun getFileName(pathName: String): String {
        val slash = pathName.lastIndexOf("/")
        val point = pathName.lastIndexOf(".")
        var file: String
        // Requiring point > slash stops a dot in a folder name from being taken as the extension:
        // "a.b/c" falls through and gives "".
        if (slash != -1 && point > slash) {
            file = pathName.substring(slash + 1, point)
        } else if(slash == -1 && point != -1){
            file = pathName.substring(0, point)
        } else {
            file = ""
        }
        return file
    }

    /**
     * Returns the absolute path of a file in videoPath whose name equals the url's last segment,
     * or "". A url with no slash yields "", which matches no listed file.
     */
    fun getFileUrl(url: String): String {
        val urlFileName = getExtensionFile(url)
        val fileDir = videoPath

        val fileFolder = File(fileDir)
        if (!fileFolder.exists()) {
            fileFolder.mkdir()
        }

        val files = fileFolder.listFiles()
        files?.forEach {
            if (urlFileName == getExtensionFile(it.path)) {
                return it.absolutePath
            }
        }
        return ""
    }

    /**
     * 交换文件名称
     * @param oldFilePath 原文件全路径
     * @param newPath 新文件全路径
     */
    fun interactionName(oldFilePath: String, newPath: String): Boolean {
        if(TextUtils.isEmpty(oldFilePath)) {
            return false
        }
        // Identical last segments mean there is nothing to rename, so this returns true without
        // checking that either file exists.
        if (getExtensionFile(oldFilePath) == getExtensionFile(newPath)) {
            return true
        }
        // Both names are looked up only inside videoPath. The old file must be found there and the
        // new name must be free, or the result is false.
        val file = getFileUrl(oldFilePath)
        if (file.isEmpty()) {
            return false
        }
        if (getFileUrl(newPath).isNotEmpty()) {
            return false
        }
        val fileFolder = File(file)
        // Renames within the found file's own folder, so only newPath's last segment is used and
        // its directories are ignored.
        val rename = fileFolder.renameTo(File(fileFolder.parent, getExtensionFile(newPath)))
        if (!rename) {
            return false
        } else {
            return true
        }
    }

    /**
     * Recomputed on every read from the external storage root. Reading it creates nothing, so
     * downLoad and the lookups create the folder themselves.
     */
    val videoPath: String
        get() {
            val sdDir = Environment.getExternalStorageDirectory()//获取跟目录
            return sdDir.path + File.separator + "youzan"
        }
}
