// Stand-in for Tencent COS's Android SDK, which no registry serves: what to store and where.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class PutObjectRequest extends COSRequest {
    /** The object's path in the bucket. */
    public String cosPath;
    /** The local file to send. */
    public String srcPath;
    /** Sent as the authorization of every slice. */
    public String sign;
    /** "1": an object that exists already is not replaced. */
    public String insertOnly;
    /** With sliceFlag, the file goes in slices of sliceSize bytes; else in one request. */
    public boolean sliceFlag;
    public int sliceSize;
    public IUploadTaskListener listener;
}
