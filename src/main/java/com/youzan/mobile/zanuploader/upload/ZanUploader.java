/*
 * Public entry point for uploads. Before starting an upload, each upload method passes this
 * instance's ZanUploadConfig to the QiniuUploader singleton, then hands the UploadJob to
 * UploadProcessManage. That can run it in a background service, block the caller, report to a
 * listener, or return an Observable. Job queries and cancellation also go through
 * UploadProcessManage. Progress comes from the shared EventBus, and the statistics hook is static,
 * so they are shared by every ZanUploader instance.
 */
package com.youzan.mobile.zanuploader.upload;

import android.content.Context;
import android.content.Intent;

import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.tencent.TXUploadListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZanUploader {

    public static final String LOG_TAG = "ZanUploader";
    public static final String UPLOAD_HOST = "upload.qiniup.com";
    /**
     * Read once when the class loads; the system property can override the default https address
     * built from UPLOAD_HOST.
     */
    public static final String UPLOAD_ADDRESS = System.getProperty("zanuploader.upload.address", "https://" + UPLOAD_HOST);

    public static boolean IS_DEBUG = false;
    public static final String BROADCASTER_ACTION = "com.youzan.mobile.zanuploader.UploadStatusReceiver";

    private ZanUploadConfig config;
    /**
     * Static, so bindStatistics on any instance replaces it for all of them.
     */
    static UploadStatistics statistics;

    public static ZanUploader getUploader(ZanUploadConfig config) {
        ZanUploader uploader = new ZanUploader();
        uploader.config = config;
        return uploader;
    }

    /**
     * Returns the job of the first started process in list order, or null when none has started.
     */
    public UploadJob getServiceUploadJob() {
        List<UploadProcess> uploadProcesses = UploadProcessManage.getProcesses();
        if (uploadProcesses != null && !uploadProcesses.isEmpty()) {
            for (UploadProcess uploadProcess : uploadProcesses) {
                if (uploadProcess.isStarted()) {
                    return uploadProcess.getUploadJob();
                }
            }
        }
        return null;
    }

    /**
     * Includes every known process, whether started or not, and returns an empty list rather than
     * null.
     */
    public List<UploadJob> getUploadingJobs() {
        List<UploadJob> result = new ArrayList<>();
        List<UploadProcess> uploadProcesses = UploadProcessManage.getProcesses();
        if (uploadProcesses != null && !uploadProcesses.isEmpty()) {
            for (UploadProcess uploadProcess : uploadProcesses) {
                result.add(uploadProcess.getUploadJob());
            }
        }
        return result;
    }

    /**
     * The job travels in the Intent under "upload_job", so QiniuUploadService must read it back
     * with that key.
     */
    public void serviceUpload(Context context, UploadJob job) {
        QiniuUploader.getInstance().initConfig(config);
        Intent intent = new Intent(context, QiniuUploadService.class);
        intent.putExtra("upload_job", job);
        context.startService(intent);
    }

    /**
     * Runs every file of the job on the calling thread.
     */
    public List<QiNiuUploadResponse> syncUpload(UploadJob job) throws Exception {
        QiniuUploader.getInstance().initConfig(config);
        return UploadProcessManage.createProcess(job).uploadAllSync();
    }

    public void upload(UploadJob job, UploadListener listener) {
        QiniuUploader.getInstance().initConfig(config);
        // Uploads run on the io scheduler and listener callbacks arrive on the Android main
        // thread.
        UploadProcessManage.createProcess(job)
                .uploadSubscribeOn(Schedulers.io())
                .uploadObserveOn(AndroidSchedulers.mainThread())
                .startUpload(listener);
    }

    public Observable<QiNiuUploadResponse> uploadAsObservable(UploadJob job) {
        QiniuUploader.getInstance().initConfig(config);
        // Same scheduling as upload, but built with createDetachedProcess and returned without
        // being subscribed.
        return UploadProcessManage.createDetachedProcess(job)
                .uploadSubscribeOn(Schedulers.io())
                .uploadObserveOn(AndroidSchedulers.mainThread())
                .buildUploadObservable();
    }

    public void uploadVideoFile(UploadJob job, TXUploadListener listener) {
        QiniuUploader.getInstance().initConfig(config);
        // Video uploads go through the Tencent uploader and report to a TXUploadListener, not to
        // an UploadListener.
        UploadProcessManage.createTencentUploader(job).uploadMedia(listener);
    }

    public Observable<QiNiuUploadResponse> uploadAsObservable(UploadJob job, Scheduler subscribeScheduler,
                                                              Scheduler observeScheduler) {
        QiniuUploader.getInstance().initConfig(config);
        // Lets the caller choose both schedulers, unlike the single-argument overload.
        return UploadProcessManage.createDetachedProcess(job)
                .uploadSubscribeOn(subscribeScheduler)
                .uploadObserveOn(observeScheduler)
                .buildUploadObservable();
    }

    public static String getBroadcastAction() {
        return BROADCASTER_ACTION;
    }

    public static void setDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    /**
     * Binds the client on the shared QiniuUploader, which uploadBlocking also uses, and returns
     * this for chaining.
     */
    public ZanUploader bindClient(OkHttpClient httpClient) {
        QiniuUploader.getInstance().bindClient(httpClient);
        return this;
    }

    public ZanUploader bindStatistics(UploadStatistics statistics) {
        ZanUploader.statistics = statistics;
        return this;
    }

    public void cancelAllUpload() {
        UploadProcessManage.cancelAll();
    }

    public void cancelUpload(UploadJob job) {
        UploadProcessManage.cancel(job);
    }

    /**
     * Progress events from all running uploads arrive here; ProgressEvent's upload id tells them
     * apart.
     */
    public Observable<ProgressEvent> getProgressObservable() {
        return EventBus.getInstance().toObservable(ProgressEvent.class);
    }

    public ZanUploadConfig getUploadConfig() {
        return config;
    }
}
