package com.brivilia.flutterdocumentpicker

/**
 * After copy task is completed, the End result will be in this, which contain path or Exception.
 */
class FileCopyTaskLoaderResult {
    /**
     * Exactly one of result and error is non-null; isSuccess checks only error.
     */
    val result: String?
    val error: Exception?

    constructor(result: String) {
        this.result = result
        this.error = null
    }

    constructor(error: Exception) {
        this.result = null
        this.error = error
    }

    fun isSuccess(): Boolean {
        return this.error == null
    }
}
