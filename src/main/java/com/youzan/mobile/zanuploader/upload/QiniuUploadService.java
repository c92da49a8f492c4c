/*
 * Runs one upload job per intent on the IntentService worker thread and reports its progress and
 * results as local broadcasts. onHandleIntent reads the parcelled UploadJob, and startUpload
 * builds an UploadProcess for it with immediate schedulers for both subscription and observation.
 * Each listener callback becomes a Bundle with a status string, sent under
 * ZanUploader.BROADCASTER_ACTION. The current process is kept in a field, so createStatusBundle
 * can stamp the job id and tag on every bundle and onDestroy can unsubscribe it.
 */
package com.youzan.mobile.zanuploader.upload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

public class QiniuUploadService extends IntentService {

    /**
     * Used both as the name handed to IntentService for its worker thread and as a public action
     * string.
     */
    public static final String SERVICE_ACTION = "com.youzan.mobile.zanuploader.UploadService";
    /**
     * Process for the intent being handled; it is reset to null at the start of each intent and
     * read by createStatusBundle.
     */
    private UploadProcess uploadProcess;

    public QiniuUploadService() {
        super(SERVICE_ACTION);
    }

    /**
     * Reads the job stored under the "upload_job" extra, giving null when the extra is absent,
     * which startUpload reports as UploadFailed.
     */
    UploadJob getUploadJob(Intent intent) {
        return intent.getParcelableExtra("upload_job");
    }

    @Override
    public void onDestroy() {
        // Unsubscribes the last started process, if there is one, when the service is torn down.
        super.onDestroy();
        if (uploadProcess != null) {
            uploadProcess.unsubscribe();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing intent or job is reported as UploadFailed. That bundle has no job id or tag,
        // because this intent has no process; an earlier job's process is dropped.
        uploadProcess = null;
        if (intent == null) {
            broadcastError(ErrorCode.UploadFailed);
            return;
        }
        final UploadJob uploadJob = getUploadJob(intent);
        startUpload(uploadJob);
    }

    private void startUpload(final UploadJob job) {
        if (job == null) {
            broadcastError(ErrorCode.UploadFailed);
            return;
        }
        // Schedulers.immediate runs work on the calling thread, which here is the IntentService
        // worker.
        uploadProcess = UploadProcessManage.createProcess(job)
                .uploadSubscribeOn(Schedulers.immediate())
                .uploadObserveOn(Schedulers.immediate());
        uploadProcess.markStarted();
        // Each callback maps to one broadcast, each with its own status value: onAllComplete,
        // error, progress and singleComplete.
        uploadProcess.startUpload(new UploadListener() {
            @Override
            public void onAllComplete(ArrayList<QiNiuUploadResponse> result) {
                broadcastAllComplete(result);
            }

            @Override
            public void onErrorResult(int errorCode) {
                broadcastError(errorCode);
            }

            @Override
            public void onProgress(long uploadBytes, long totalBytes) {
                broadcastProgress(uploadBytes, totalBytes);
            }

            @Override
            public void onSingleSuccessResult(QiNiuUploadResponse result) {
                broadcastSingleComplete(result);
            }
        });
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process; a null
     * bundle sends the intent with no extras.
     */
    private void sendStatusBroadcast(Bundle bundle) {
        Intent intent = new Intent(ZanUploader.BROADCASTER_ACTION);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Receivers get status "progress" with upload_bytes and total_bytes, for example 512 and 2048
     * for a quarter-done upload.
     */
    private void broadcastProgress(long upload, long total) {
        Bundle bundle = createStatusBundle();
        bundle.putString("status", "progress");
        bundle.putLong("upload_bytes", upload);
        bundle.putLong("total_bytes", total);
        sendStatusBroadcast(bundle);
    }

    private void broadcastSingleComplete(QiNiuUploadResponse result) {
        Bundle bundle = createStatusBundle();
        bundle.putString("status", "singleComplete");
        bundle.putParcelable("upload_single_result", result);
        sendStatusBroadcast(bundle);
    }

    /**
     * The status here is "onAllComplete", not following the "singleComplete" pattern, so receivers
     * must match the exact string.
     */
    private void broadcastAllComplete(ArrayList<QiNiuUploadResponse> result) {
        Bundle bundle = createStatusBundle();
        bundle.putString("status", "onAllComplete");
        bundle.putParcelableArrayList("all_complete_results", result);
        sendStatusBroadcast(bundle);
    }

    private void broadcastError(int errorCode) {
        Bundle bundle = createStatusBundle();
        bundle.putString("status", "error");
        bundle.putInt("error_code", errorCode);
        sendStatusBroadcast(bundle);
    }

    /**
     * Base of every status bundle, carrying upload_job_id and upload_job_tag from the current
     * process.
     */
    private Bundle createStatusBundle() {
        Bundle bundle = new Bundle();
        // no process exists yet when the intent or its job was missing
        if (uploadProcess != null) {
            bundle.putString("upload_job_id", uploadProcess.getUploadJobId());
            bundle.putString("upload_job_tag", uploadProcess.getUploadJob().getTag());
        }
        return bundle;
    }
}
