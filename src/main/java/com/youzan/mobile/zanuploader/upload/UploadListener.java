/*
 * Receives an upload run's progress, each file's response, the full response list and error codes
 * from UploadProcess.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.io.Serializable;
import java.util.ArrayList;

public interface UploadListener extends Serializable {

    void onProgress(long uploadFinish, long uploadTotal);

    void onAllComplete(ArrayList<QiNiuUploadResponse> returnList);

    void onSingleSuccessResult(QiNiuUploadResponse response);

    void onErrorResult(int errorCode);
}
