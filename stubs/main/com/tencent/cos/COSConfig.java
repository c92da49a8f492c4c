// Stand-in for Tencent COS's Android SDK, which no registry serves: the client settings.
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSConfig {
    public COSEndPoint endPoint = COSEndPoint.COS_SH;
    public String httpProtocol = "https";
    /** Milliseconds. */
    public int connectionTimeout = 15000;
    public int socketTimeout = 30000;
    /** Times a slice that meets a network error is sent again. */
    public int maxRetryCount;
}
