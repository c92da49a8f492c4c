// Stand-in for Tencent COS's Android SDK, which no registry serves: the regions' hosts.
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_SH("cos.ap-shanghai.myqcloud.com");

    public final String host;

    COSEndPoint(String host) {
        this.host = host;
    }
}
