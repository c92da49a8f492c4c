/*
 * Sends install and download-failure reports through HttpServer. prepareReportData saves the
 * package id and version before an install, and reportCheck compares them with the running version
 * on the next start and clears them. report keeps a failure record in ReportSp when the call
 * fails.
 */
package com.youzan.apub.updatelib;

import android.os.Build;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.ReportRequest;

/** Reports to the gateway whether a version was installed, or why its download failed. */
public class ReportWorker {
    private final HttpServer server;
    private final UpdateShare share;
    private final ReportSp reportSp;

    ReportWorker(HttpServer server, UpdateShare share) {
        this.server = server;
        this.share = share;
        reportSp = new ReportSp(share.getApp());
    }

    /** Keeps the version being installed, for reportCheck at the next start. */
    void prepareReportData(int packageId, String version) {
        reportSp.saveReportData(packageId, version);
    }

    /** Reports whether the app now runs the version that was being installed. */
    void reportCheck() {
        int packageId = reportSp.getPreInstallPackageId();
        // Zero means nothing was saved, so there is nothing to report.
        if (packageId == 0) {
            return;
        }
        boolean installed = share.getVersion().equals(reportSp.getPreInstallVersion());
        // The data is cleared before the call, so the same install is reported once, and a failed
        // call survives only through saveRecentReportFailedInfo. Example: with saved version 2.1.0
        // while the app runs 2.0.0, it reports STATE_FAILED with the message "still at 2.0.0".
        reportSp.clearReportData();
        report(packageId, installed ? UpdateShare.STATE_SUCCED : UpdateShare.STATE_FAILED,
                installed ? "installed" : "still at " + share.getVersion());
    }

    void reportDownError(int packageId, Throwable error) {
        report(packageId, UpdateShare.STATE_FAILED, String.valueOf(error.getMessage()));
    }

    private void report(int packageId, int state, String message) {
        Response<BizResponse<Boolean>> result = server.report(new ReportRequest(packageId,
                share.getDeviceToken().toString(), state, "android", Build.VERSION.RELEASE, message,
                String.valueOf(Build.VERSION.SDK_INT)));
        if (result.getError() != null || result.getSuccessResponse().error_response != null) {
            // -1 marks a transport error; otherwise the gateway's error code is kept.
            reportSp.saveRecentReportFailedInfo(packageId,
                    result.getError() != null ? -1 : result.getSuccessResponse().error_response.code);
        }
    }
}
