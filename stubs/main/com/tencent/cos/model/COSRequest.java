// Stand-in for Tencent COS's Android SDK, which no registry serves: a request's bucket.
package com.tencent.cos.model;

public class COSRequest {
    public String bucket;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
