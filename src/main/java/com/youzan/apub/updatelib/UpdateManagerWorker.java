/*
 * Coordinates the update library as a lazily created singleton that queues every operation onto
 * DownloadScheduler's worker. The initialization task builds the shared UpdateShare and
 * HttpServer, and later version checks, update fetches, condition edits and installs all read
 * them. Because share and server stay null until the initWithChannel task has run, init or
 * initWithChannel must be queued before any other call. Version-change bookkeeping in preferences
 * lets isUpdateNotifyDue hold back update prompts for a configured delay after a new version is
 * first opened.
 */
package com.youzan.apub.updatelib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.VersionInfo;
import com.youzan.apub.updatelib.util.AppUtil;
import com.youzan.apub.updatelib.util.GsonUtils;
import com.youzan.apub.updatelib.util.PrefUtils;
import com.youzan.apub.updatelib.util.UDID;

import java.io.File;

public class UpdateManagerWorker {

    private UpdateShare share;
    private HttpServer server;
    private PrefUtils prefUtils;



    /**
     * Stores the installed version name and stamps the current time as the first-open time that
     * isUpdateNotifyDue measures from. This happens whenever the name differs from the saved one,
     * including the first run, when the saved value defaults to empty.
     */
    private void recordVersionChange(Context context) {
        String versionName = AppUtil.getVerisonName(context);
        if (prefUtils == null) {
            prefUtils = new PrefUtils(context);
        }
        String currentVersionName = prefUtils.getString("key_current_version_name", "");
        if (!versionName.equals(currentVersionName)) {
            prefUtils.putString("key_current_version_name", versionName);
            prefUtils.putLong("key_new_version_install_first_open_time", System.currentTimeMillis());
        }
    }

    /**
     * Uses the prefUtils created in recordVersionChange, so initialization must have run first.
     * Example: a first open at 1000 ms with a 500 ms delay is due from 1500 ms; with no stored
     * time it counts from 0.
     */
    boolean isUpdateNotifyDue(Context context) {
        long time = prefUtils.getLong("key_new_version_install_first_open_time", 0);
        long delay = UpdateCustomConfig.get().getDelayNotifyUpdateTime(context);
        return System.currentTimeMillis() >= time + delay;
    }

    private static class InstanceHolder {
        private static final UpdateManagerWorker instance = new UpdateManagerWorker();
    }

    /**
     * The scheduler is bound to a main-looper Handler once, when the holder class first creates
     * the singleton.
     */
    private UpdateManagerWorker() {
        Handler handler = new Handler(Looper.getMainLooper());
        DownloadScheduler.get().init(handler);
    }

    public static UpdateManagerWorker get() {
        return InstanceHolder.instance;
    }

    /**
     * 添加条件
     *
     * @param key 键
     * @param value 值
     */
    void addCondition(final String key, final String value) {
        DownloadScheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                // A duplicate key is only logged; the new value still replaces the old one.
                if (share.getConditions().containsKey(key))
                    Log.e("UpdateManagerWorker", String.format("条件关联的key(%s)冲突", key));
                share.getConditions().put(key, value);
            }
        });
    }

    public HttpServer getServer() {
        return server;
    }

    public UpdateShare getShare() {
        return share;
    }

    /**
     * 拉取更新
     *
     * @param silent 是否静默检测(不弹默认对话框)
     * @param manualCheckUpdate 是否是手动检测更新
     */
    void fetchUpdate(final boolean silent, final boolean manualCheckUpdate) {
        DownloadScheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                FetchUpdateWorker worker = new FetchUpdateWorker(share, server);
                worker.fetch(silent, manualCheckUpdate);
            }
        });
    }

    void checkVersion(final VersionInfoCallback callback) {
        DownloadScheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                // The conditions map is sent as a JSON string, so values added through
                // addCondition or at init (systemVersion) travel with the request.
                CheckVersionRequest checkVersionRequest = new CheckVersionRequest()
                        .setBundleId(share.getApplicationId())
                        .setAppVersion(share.getVersion())
                        .setApubKey(share.getApubKey())
                        .setDeviceToken(share.getDeviceToken().toString())
                        .setProperties(GsonUtils.INSTANCE.toJson(share.getConditions()));
                Response<BizResponse<VersionInfo>> response = server.getCurrentVersion(checkVersionRequest);
                // The callback runs on the worker thread and receives null when the request failed
                // or the body carried no response object.
                if (callback != null) {
                    if (response.getSuccessResponse() != null && response.getSuccessResponse().response != null) {
                        callback.onResult(response.getSuccessResponse().response.data);
                    } else {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * 安装:安装过程中会发起上报请求
     *
     * @param packageId        安装包id
     * @param version          安装的版本
     * @param downLoadFilePath 下载的apk路径
     */
    public void install(final int packageId, final String version, final String downLoadFilePath) {
        DownloadScheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                // Report data is prepared before the installer is launched.
                ReportWorker worker = new ReportWorker(server, share);
                worker.prepareReportData(packageId, version);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //兼容7.0及以上
                Uri uri = Uri.fromFile(new File(downLoadFilePath));
                // From API 24 a file URI can't be handed to another app, so a content URI is built
                // through FileProvider. Its authority is the package name plus ".provider" and
                // must match a provider declared for this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String packageName = share.getApp().getPackageName();
                    uri = FileProvider.getUriForFile(share.getApp(),packageName+".provider", new File(downLoadFilePath));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // NEW_TASK is needed because the activity is started from the Application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                share.getApp().startActivity(intent);
            }
        });
    }


    void init(Context context, String apubKey, String appId, String appSecret) {
        initWithChannel(context, apubKey, appId, appSecret, "");
    }
    void initWithChannel(final Context context, final String apubKey, final String appId, final String appSecret, final String channel) {
        DownloadScheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                // Each init replaces share with a new instance, so conditions added earlier are
                // dropped, and systemVersion is seeded as the first condition.
                share = new UpdateShare();
                share.setApp((Application) context.getApplicationContext());
                share.setApubKey(apubKey);
                share.setVersion(AppUtil.getVerisonName(context));
                share.setDeviceToken(UDID.getDeviceUuid(context));
                share.setAppName(AppUtil.getApplicationName(context));
                share.setApplicationId(context.getPackageName());
                share.getConditions().put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
                share.setChannel(channel);
                recordVersionChange(context);
                // The server is created only after share and the version record are ready, and the
                // check report at the end uses both.
                server = new HttpServerImp(appId, appSecret);
                UpdateEventCenter.get().init(share.getApp());
                PageUpdateManage.get().openPageUpdate(share.getApp());
                ReportWorker worker = new ReportWorker(server, share);
                worker.reportCheck();
            }
        });
    }
}
