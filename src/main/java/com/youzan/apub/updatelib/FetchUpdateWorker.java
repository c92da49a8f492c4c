/*
 * Asks the update server whether a newer package exists for this app and turns the answer into
 * events on UpdateEventCenter. fetch optionally registers DefaultUpdateListener for the results.
 * Then checkVersion runs the request synchronously on the calling thread, since
 * HttpServer.checkNewVersion returns its Response directly. A found version may also start a
 * silent download and, for page-controlled updates, is handed to PageUpdateManage for later
 * per-page checks.
 */
package com.youzan.apub.updatelib;

import androidx.annotation.NonNull;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.CarmenResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.VersionInfo;
import com.youzan.apub.updatelib.util.GsonUtils;
import com.youzan.apub.updatelib.util.VersionFileUtils;

public class FetchUpdateWorker {

    /**
     * Registration tag for DefaultUpdateListener on UpdateEventCenter.
     */
    public static final String TAG = "sdk_checkresult_tag";

    private UpdateShare updateShare;
    private HttpServer httpServer;

    FetchUpdateWorker(@NonNull UpdateShare updateShare, @NonNull HttpServer httpServer) {
        this.updateShare = updateShare;
        this.httpServer = httpServer;
    }

    /**
     * Four outcomes, each sending one check-result event: a transport error, a server
     * error_response, version data, or an empty body that means no update.
     */
    private void checkVersion(boolean manualCheck) {
        // Conditions are serialized to JSON so they travel as a single properties parameter.
        CheckVersionRequest checkVersionRequest =
                new CheckVersionRequest().setBundleId(updateShare.getApplicationId())
                        .setAppVersion(updateShare.getVersion())
                        .setApubKey(updateShare.getApubKey())
                        .setChannel(updateShare.getChannel())
                        .setDeviceToken(updateShare.getDeviceToken().toString())
                        .setProperties(GsonUtils.INSTANCE.toJson(updateShare.getConditions()));
        Response<BizResponse<VersionInfo>> result = httpServer.checkNewVersion(checkVersionRequest);
        if (result.getError() != null) {
            UpdateEventCenter.get().sendCheckResultForException(updateShare.getApp(), result.getError());
        } else {
            CarmenResponse<BizResponse<VersionInfo>> response = result.getSuccessResponse();
            if (response.error_response != null) {
                UpdateEventCenter.get().sendCheckResultForException(updateShare.getApp(),
                        new Throwable("请求错误:" + response.error_response.code));
            } else if (response.response != null && response.response.data != null) {
                VersionInfo updateInfo = response.response.data;
                // In silent-update mode the package is queued for download only if it is not
                // already on disk and its control is app- or page-level. The new-version result is
                // sent either way.
                if (UpdateCustomConfig.get().isSilentUpdate(updateShare.getApp())) {
                    String downloadedPath = VersionFileUtils.checkFileDownloaded(updateShare.getApp(), updateInfo.getFileUrl(),
                            updateInfo.getVersion());
                    if (downloadedPath == null) {
                        if (updateInfo.getControl() == UPDATE_BY_APP || updateInfo.getControl() == UPDATE_BY_PAGE) {
                            UpdateEventCenter.get().sendSureDownEvent(updateShare.getApp(),
                                    updateInfo.getPackageId(),
                                    updateInfo.getVersion(), updateInfo.getFileUrl());
                        }
                    }
                }
                UpdateEventCenter.get().sendCheckResultForNewVersion(updateShare.getApp(),
                        updateInfo.getPackageId(),
                        updateInfo.getDescription(),
                        updateInfo.getFileUrl(),
                        updateInfo.getVersion(),
                        updateInfo.getUpdateType(),
                        manualCheck);

                // Only page-controlled results are stored, so PageUpdateManage keeps the info from
                // the last page-controlled check.
                if (updateInfo.getControl() == UPDATE_BY_PAGE) {
                    PageUpdateManage.get().setInfo(updateShare, updateInfo);
                }
            } else {
                UpdateEventCenter.get().sendCheckResultForNoVersion(updateShare.getApp());
            }
        }
    }

    /**
     * When silent is false, the default listener is registered before the check so it receives
     * this check's result and shows the update prompt.
     */
    public void fetch(boolean silent, boolean manualCheck) {
        if (!silent) {
            UpdateEventCenter.get().registerCheckResult(updateShare.getApp(),
                    new DefaultUpdateListener(updateShare), TAG);
        }
        checkVersion(manualCheck);
    }

    /**
     * Values of VersionInfo control: an app-wide update versus an update tied to particular pages.
     */
    public static final int UPDATE_BY_APP = 0;
    public static final int UPDATE_BY_PAGE = 1;

}
