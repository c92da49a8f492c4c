/*
 * Callback that receives the bytes sent so far and the total upload length.
 */
package com.youzan.mobile.zanuploader.http;

public interface ProgressListener {
    void onProgress(long progress, long total);
}
