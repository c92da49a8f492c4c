/*
 * Immutable progress value posted on `EventBus`. All four fields are set once in the constructor
 * and only read through getters.
 */
package com.youzan.mobile.zanuploader.upload;

/**
 * Progress of one upload request: bytesWritten of contentLength sent, for a source file of
 * fileSize bytes. uploadId tells the process it belongs to.
 */
public class ProgressEvent {

    private final String uploadId;
    /**
     * In chunked uploads, this is the file position the server has confirmed. Dividing by
     * `contentLength` gives the done fraction, e.g. 3 MB of 12 MB is 25%.
     */
    private final long bytesWritten;
    private final long contentLength;
    private final long fileSize;

    public ProgressEvent(String uploadId, long bytesWritten, long contentLength, long fileSize) {
        this.uploadId = uploadId;
        this.bytesWritten = bytesWritten;
        this.contentLength = contentLength;
        this.fileSize = fileSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getFileSize() {
        return fileSize;
    }
}
