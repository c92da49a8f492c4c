package com.youzan.mobile.zanuploader.upload;

/**
 * Tracking hooks, each called with the path of the file concerned.
 */
public interface UploadStatistics {

    /**
     * 上传总次数
     *
     * @param path 上传文件的路径
     */
    void trackUploadCount(String path);

    /**
     * 上传缓存
     *
     * @param path 上传文件的路径
     */
    void trackUploadCache(String path);

    /**
     * 上传失败
     *
     * @param path 上传文件的路径
     */
    void trackUploadFailed(String path);

    /**
     * 单次上传创建
     *
     * @param path 上传文件的路径
     */
    void trackUploadCreate(String path);

    /**
     * 单次上传成功
     *
     * @param path 上传文件的路径
     */
    void trackUploadSuccess(String path);
}
