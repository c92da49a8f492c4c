/*
 * Immutable body of an install report. Every field is final and set once by the constructor, and
 * only getters read it back.
 */
package com.youzan.apub.updatelib.model;

public class ReportRequest {
    private final int packageId;
    private final String deviceToken;
    private final int packageReportStatus;
    private final String deviceType;
    private final String systemVersion;
    private final String message;
    private final String sdkVersion;

    /**
     * Four of the parameters are strings in a row, so swapping them still compiles. ReportWorker
     * passes "android", Build.VERSION.RELEASE, its message and Build.VERSION.SDK_INT as text, in
     * that order.
     */
    public ReportRequest(int packageId, String deviceToken, int packageReportStatus, String deviceType,
                         String systemVersion, String message, String sdkVersion) {
        this.packageId = packageId;
        this.deviceToken = deviceToken;
        this.packageReportStatus = packageReportStatus;
        this.deviceType = deviceType;
        this.systemVersion = systemVersion;
        this.message = message;
        this.sdkVersion = sdkVersion;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getPackageReportStatus() {
        return packageReportStatus;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getMessage() {
        return message;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
