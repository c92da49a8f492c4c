/*
 * Unchecked exception that carries a numeric upload error code and no message.
 */
package com.youzan.mobile.zanuploader.http;

public class UploadErrorException extends RuntimeException {
    private int errorCode;

    public UploadErrorException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }


}
