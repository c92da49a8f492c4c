// Stand-in for Tencent COS's Android SDK, which no registry serves: a request's outcome.
package com.tencent.cos.model;

public class COSResult {
    /** 0 when the request succeeded. */
    public int code;
    public String msg;
}
