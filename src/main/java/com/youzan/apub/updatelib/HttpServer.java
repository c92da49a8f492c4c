/*
 * Transport abstraction for the updater: blocking calls for version checks and install reports
 * that return wrapped responses, plus a callback-based APK download into a given temporary file.
 */
package com.youzan.apub.updatelib;

import androidx.annotation.NonNull;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.ReportRequest;
import com.youzan.apub.updatelib.model.VersionInfo;

import java.io.File;

public interface HttpServer {
    @NonNull
    Response<BizResponse<VersionInfo>> checkNewVersion(CheckVersionRequest request);

    Response<BizResponse<VersionInfo>> getCurrentVersion(CheckVersionRequest request);

    Response<BizResponse<Boolean>> report(ReportRequest request);

    void downApk(String url, File tmp, DownListener downListener);
}
