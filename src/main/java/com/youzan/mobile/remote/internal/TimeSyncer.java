/*
 * Supplies a current time corrected against an SNTP server. The first getNowTime call queries the
 * server, which the zan.remote.ntp.server property can override, and records the local clock at
 * that moment. Later calls add the local elapsed time to that base.
 */
package com.youzan.mobile.remote.internal;

public class TimeSyncer {

    private static final SntpClient sntpClient = new SntpClient();

    /**
     * The value -1 means not yet synced. A failed query stores local time here instead, so it is
     * never retried.
     */
    private static long ntpTime = -1;

    private static long localTimeAtSync;

    private static long fetchNtpTime() {
        if (sntpClient.requestTime(System.getProperty("zan.remote.ntp.server", "time1.aliyun.com"), 3000)) {
            localTimeAtSync = System.currentTimeMillis();
            return sntpClient.getNtpTime();
        } else {
            localTimeAtSync = System.currentTimeMillis();
            return System.currentTimeMillis();
        }
    }

    public static synchronized long getNowTime() {
        if (ntpTime == -1) {
            ntpTime = fetchNtpTime();
        }
        long now = System.currentTimeMillis();
        // Example: ntpTime 1000, localTimeAtSync 900 and now 950 give 950 - 900 + 1000 = 1050.
        return now - localTimeAtSync + ntpTime;
    }
}
