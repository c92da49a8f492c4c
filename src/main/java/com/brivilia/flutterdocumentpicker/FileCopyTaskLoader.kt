/*
 * Copies picked content URIs into the app cache directory on a loader background thread and
 * returns one result per URI, in input order. Each URI is paired with the file name at the same
 * index, and copyToCache streams its bytes to that cache file and returns the absolute path. A
 * failure for one URI is logged and stored as an error result without stopping the rest.
 */
package com.brivilia.flutterdocumentpicker

import android.content.AsyncTaskLoader
import android.content.Context
import android.net.Uri
import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Async copy picked file URI to local cache folder
 */
class FileCopyTaskLoader(context: Context, listUri: List<Uri>, listFileName: List<String>) : AsyncTaskLoader<List<FileCopyTaskLoaderResult>>(context) {
    private val uris = listUri
    private val fileNames = listFileName

    @Throws(IOException::class)
    private fun copyToCache(uri: Uri, fileName: String): String {
        val cacheDir = context.cacheDir
        val outputFile = File(cacheDir.path + File.separator + fileName)
        val cacheDirPath = cacheDir.canonicalPath + File.separator
        // Rejects names that resolve outside the cache directory; for example "../x" canonicalizes
        // to the cache's parent, so the prefix check fails and it throws.
        if (!outputFile.canonicalPath.startsWith(cacheDirPath)) {
            throw IOException("Invalid file name: $fileName")
        }
        // Delete '[fileName]' file if exists
        if (outputFile.exists()) {
            outputFile.delete()
        }

        val inputStream = BufferedInputStream(context.contentResolver.openInputStream(uri))
        inputStream.use { input ->
            BufferedOutputStream(FileOutputStream(outputFile)).use { output ->
                val data = ByteArray(1024)
                var count = input.read(data)
                while (count != -1) {
                    output.write(data, 0, count)
                    count = input.read(data)
                }
            }
        }

        return outputFile.absolutePath
    }

    override fun onStartLoading() {
        super.onStartLoading()
        // A loader does not load on its own, so forceLoad starts loadInBackground whenever loading
        // starts.
        forceLoad()
    }

    override fun loadInBackground(): List<FileCopyTaskLoaderResult> {
        val results = ArrayList<FileCopyTaskLoaderResult>(uris.size)
        uris.forEachIndexed { index, uri ->
            try {
                // fileNames must be at least as long as uris; a missing index throws, and that
                // entry becomes an error result.
                results.add(FileCopyTaskLoaderResult(copyToCache(uri, fileNames[index])))
            } catch (e: java.lang.Exception) {
                Log.e("flutter_document_picker", "handlePickFileResult", e)
                results.add(FileCopyTaskLoaderResult(e))
            }

        }
        return results.toList()
    }
}
