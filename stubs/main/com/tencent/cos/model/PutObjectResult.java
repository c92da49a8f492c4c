// Stand-in for Tencent COS's Android SDK, which no registry serves: a stored object's address.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String access_url;
}
