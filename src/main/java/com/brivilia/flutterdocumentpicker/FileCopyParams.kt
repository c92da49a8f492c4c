/*
 * Holds a content URI with its target file name and optional extension.
 */
package com.brivilia.flutterdocumentpicker

import android.net.Uri

data class FileCopyParams(val uri: Uri,
                          val fileName: String,
                          val extension: String?)
