package com.youzan.mobile.zanuploader.tencent

/**
 * 媒体信息
 *
 */
internal data class MediaUrlMessage(

    /**
     * 原始文件大小
     */
    var sourceSize: Long = 0,

    /**
     * 原始文件名
     */
    var fileName: String = "",

    /**
     * 原始文件mime类型
     */
    var fileType: String = ""
)
