/*
 * Callbacks for an upload's result, error, byte progress and released size.
 */
package com.youzan.mobile.zanuploader.tencent;

public interface TXUploadListener {
    void onComplete(String result);

    void onErrorResult(int code, String message);

    void onProgress(long upload, long total);

    void onRelease(long size);
}
