/*
 * Common fields shared by the upload reply models: code, error and msg are read from the JSON
 * body, while uploadFile, responseInfo and uploadId have no JSON key and are filled after parsing;
 * UploadTransformer sets uploadFile.
 */
package com.youzan.mobile.zanuploader.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.youzan.mobile.zanuploader.upload.ResponseInfo;
import com.youzan.mobile.zanuploader.upload.UploadFile;

public class BaseUploadResponse {
    @SerializedName("code")
    public int code;

    @SerializedName("error")
    public String error;

    @SerializedName("msg")
    public String responseMsg;

    @Expose
    public UploadFile uploadFile;

    @Expose
    public ResponseInfo responseInfo;

    @Expose
    public String uploadId;

}
