/*
 * Uploads one UploadFile to UPLOAD_ADDRESS as a multipart POST with a "token" form field and a
 * "file" part sent as application/octet-stream. It offers two ways to send it. uploadBlocking runs
 * the call on the calling thread with the OkHttp client held by QiniuUploader and parses the JSON
 * body with Gson. uploadAsObservable sends through QiniuUploadApi, posts a ProgressEvent to the
 * shared EventBus as bytes are written, and applies UploadTransformer with the given schedulers
 * and retries. The token and the converted file are both taken from the UploadFile.
 */
package com.youzan.mobile.zanuploader.upload;

import com.google.gson.Gson;
import com.youzan.mobile.zanuploader.http.CountingRequestBody;
import com.youzan.mobile.zanuploader.http.ProgressListener;
import com.youzan.mobile.zanuploader.http.QiniuUploadApi;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.http.transformer.UploadTransformer;

import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Scheduler;

final class MultipartUploader {

    private final QiniuUploadApi api;
    private final String uploadToken;
    private final Scheduler subscribeScheduler;
    private final Scheduler observeScheduler;
    private final UploadFile file;
    private final String uploadId;
    /**
     * Number of resubscriptions allowed after an error in uploadAsObservable; 0 means a single
     * attempt.
     */
    private final int retryCount;

    MultipartUploader(QiniuUploadApi api,
                             UploadFile file,
                             String uploadId,
                             Scheduler subscribeOn,
                             Scheduler observeOn,
                             int retryCount) {
        // The token is read once here, so later changes to the UploadFile's token are not seen by
        // this uploader.
        this.uploadToken = file.getUploadToken();
        this.uploadId = uploadId;
        this.subscribeScheduler = subscribeOn;
        this.observeScheduler = observeOn;
        this.api = api;
        this.file = file;
        this.retryCount = retryCount;
    }

    /**
     * use okhttp3
     * @return qiniu response
     */
    QiNiuUploadResponse uploadBlocking() {
        Request.Builder builder = new Request.Builder();
        builder.url(ZanUploader.UPLOAD_ADDRESS);
        MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("token", uploadToken);
        // The converted file is sent, not the file as the caller first gave it.
        File uploadFile = file.getConvertFile();
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(
                "file", uploadFile.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile)
        );
        builder.post(new MultipartBody.Builder().addPart(tokenPart).addPart(filePart).build());
        Request request = builder.build();
        Call httpCall = QiniuUploader.getInstance().client().newCall(request);
        // Stays null unless the status is 2xx and parsing succeeds, so callers get null for both
        // HTTP errors and thrown exceptions.
        QiNiuUploadResponse response = null;
        // try-with-resources closes the response and its body after parsing, on success and on
        // error.
        try (Response httpResponse = httpCall.execute()) {
            Gson gson = new Gson();
            if (httpResponse.isSuccessful()){
                response = gson.fromJson(httpResponse.body().charStream(), QiNiuUploadResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    Observable<QiNiuUploadResponse> uploadAsObservable() {
        final File uploadFile = file.getConvertFile();
        // Reported size comes from UploadFile, separately from the total that CountingRequestBody
        // passes to onProgress, so listeners get both numbers.
        final long fileSize = file.getFileSize();
        MultipartBody.Part token = MultipartBody.Part.createFormData("token", uploadToken);

        CountingRequestBody requestBody = new CountingRequestBody(
                RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile), new ProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                // The upload id lets subscribers of the shared EventBus tell concurrent uploads apart.
                EventBus.getInstance().post(new ProgressEvent(uploadId, current, total, fileSize));
            }
        });

        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", uploadFile.getName(), requestBody);
        return api.uploadFile(ZanUploader.UPLOAD_ADDRESS, token, filePart)
                .compose(new UploadTransformer(subscribeScheduler, observeScheduler, file)).retry(retryCount);
    }
}
