/*
 * Runs one UploadJob. It obtains an upload token, either the preset one or one fetched with the
 * job's access token, and pairs the token with every file. Files above the configured size are
 * compressed, then each file is uploaded in turn through QiniuUploader. startUpload subscribes to
 * the RxJava chain from buildUploadObservable, and reports progress from ProgressEvents carrying
 * this process's own mUploadId. When the upload completes, the process removes itself from
 * UploadProcessManage. uploadAllSync does the same work blocking and returns the responses.
 * Schedulers from uploadSubscribeOn and uploadObserveOn replace the io and main-thread defaults.
 */
package com.youzan.mobile.zanuploader.upload;

import android.util.Log;

import androidx.annotation.NonNull;

import com.youzan.mobile.zanuploader.http.CarmenTokenService;
import com.youzan.mobile.zanuploader.http.RetrofitServiceFactory;
import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.PublicTokenResponse;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.imgcompress.Luban;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UploadProcess {

    /**
     * 已完成上传的文件大小累计
     */
    private long accumulatedProgress ;

    /**
     * Snapshot of the job's total file size taken at construction; files added to the job later
     * are not counted.
     */
    private long                totalSize ;

    /**
     * Copied from the job so UploadProcessManage can match this process to its job; it differs
     * from mUploadId.
     */
    private String              uploadJobId;

    /**
     * Set by markStarted and read through isStarted; startUpload does not touch it.
     */
    private boolean             started;

    public Subscription         mProgressSubscription;

    /**
     * Null until startUpload; it holds both the progress listener and the upload chain, so
     * unsubscribe cancels both.
     */
    public CompositeSubscription mSubscription;

    /**
     * Null means the defaults: the main thread for observing token responses, and io for
     * subscribing to token requests and compression.
     */
    public Scheduler            mObserveOnScheduler;

    public Scheduler            mSubscribeScheduler;

    @NonNull
    public UploadJob            mUploadJob;

    @NonNull
    public String               mUploadId;


    public UploadProcess(UploadJob uploadJob) {
        mUploadJob = uploadJob;
        mSubscribeScheduler = null;
        mObserveOnScheduler = null;
        // A fresh id per process, separate from the job id. It is passed to QiniuUploader with
        // each file and compared against each ProgressEvent's upload id, and equals uses only this
        // field.
        mUploadId = UUID.randomUUID().toString();
        uploadJobId = mUploadJob.getUploadJobId();
        totalSize = mUploadJob.getTotalSize();
    }

    /**
     * Requests a token for the "app_private" scope. ResponseTransformer first turns HTTP failures
     * into UploadErrorException. Then a body without a response maps error code 40010 to
     * InvalidToken and anything else to RequestTokenFailed.
     */
    private Observable<String> fetchPrivateToken(String accessToken) {
        return RetrofitServiceFactory.getCarmenService(QiniuUploader.getInstance().client())
                .getPublicToken(accessToken, "app_private")
                .compose(
                        new ResponseTransformer<Response<PublicTokenResponse>, PublicTokenResponse>(
                                mSubscribeScheduler, mObserveOnScheduler))
                .map(new Func1<PublicTokenResponse, String>() {
                    @Override
                    public String call(PublicTokenResponse tokenResponse) {
                        if (tokenResponse.response != null) {
                            return tokenResponse.response.uploadToken;
                        }
                        if (tokenResponse.errorResponse != null
                                && tokenResponse.errorResponse.code == 40010) {
                            throw new UploadErrorException(ErrorCode.InvalidToken);
                        }
                        throw new UploadErrorException(ErrorCode.RequestTokenFailed);
                    }
                });
    }

    /**
     * Same flow as fetchPrivateToken except for the "app_public" scope.
     */
    private Observable<String> fetchPublicToken(String accessToken) {
        return RetrofitServiceFactory.getCarmenService(QiniuUploader.getInstance().client())
                .getPublicToken(accessToken, "app_public")
                .compose(
                        new ResponseTransformer<Response<PublicTokenResponse>, PublicTokenResponse>(
                                mSubscribeScheduler, mObserveOnScheduler))
                .map(new Func1<PublicTokenResponse, String>() {
                    @Override
                    public String call(PublicTokenResponse tokenResponse) {
                        if (tokenResponse.response != null) {
                            return tokenResponse.response.uploadToken;
                        }
                        if (tokenResponse.errorResponse != null
                                && tokenResponse.errorResponse.code == 40010) {
                            throw new UploadErrorException(ErrorCode.InvalidToken);
                        }
                        throw new UploadErrorException(ErrorCode.RequestTokenFailed);
                    }
                });
    }

    /**
     * Compares only mUploadId, so two processes for the same job are never equal; List.remove in
     * UploadProcessManage relies on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }
        UploadProcess process = (UploadProcess) o;
        return mUploadId.equals(process.mUploadId);
    }

    Observable<QiNiuUploadResponse> buildUploadObservable() {
        final ZanUploadConfig config = QiniuUploader.getInstance().config();

        Observable<String> tokenObservable;
        // A preset token is used as is, with no request.
        if (!StringUtils.isEmpty(mUploadJob.getQiniuToken())) {
            tokenObservable = Observable.just(mUploadJob.getQiniuToken());
        } else {
            tokenObservable =
                    mUploadJob.isPrivate() ? fetchPrivateToken(mUploadJob.getAccessToken())
                            : fetchPublicToken(mUploadJob.getAccessToken());
        }

        // repeat re-subscribes to the token source once per file, so a fetched token is requested
        // again for every file while a preset one is just emitted again. zip then pairs the n-th
        // token with the n-th file; with no files it emits nothing.
        Observable<UploadFile> convertObservable = Observable.from(mUploadJob.getUploadFiles());

        // 将token与每个待上传文件一一配对
        Observable<UploadFile> uploadObservable =
                Observable.zip(tokenObservable.repeat(mUploadJob.getUploadFiles().size()),
                        convertObservable,
                        new Func2<String, UploadFile, UploadFile>() {
                            @Override
                            public UploadFile call(String token, UploadFile uploadFile) {
                                // Writes onto the shared UploadFile itself, so the token stays set
                                // in the job's file list after the run.
                                uploadFile.setUploadToken(token);
                                return uploadFile;
                            }
                        });

        // concatMap subscribes to one file's inner Observable at a time, keeping file order, so
        // the next file is checked only after the previous one has been passed on.
        Observable<UploadFile> convertPathObservable = uploadObservable
                .concatMap(new Func1<UploadFile, Observable<UploadFile>>() {
                    // Compression is skipped only when both the job and this file have it off; if
                    // either flag is on, the path is checked below and the file is compressed if
                    // it is large enough.
                    @Override
                    public Observable<UploadFile> call(final UploadFile uploadFile) {
                        // 不需要压缩时直接使用原路径
                        if (!mUploadJob.isNeedCompress() && !uploadFile.isNeedCompress()) {
                            uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
                            return Observable.just(uploadFile);
                        }

                        final String filePath = uploadFile.getUploadFilePath();
                        // Throwing inside concatMap ends the whole chain with that error, so one
                        // bad path also stops the files after it.
                        if (StringUtils.isEmpty(filePath)) {
                            Log.e(ZanUploader.LOG_TAG, "Could not find file at path: " + filePath);
                            throw new UploadErrorException(ErrorCode.FileNotFound);
                        }
                        final File file = new File(uploadFile.getUploadFilePath());
                        if (!file.exists()) {
                            Log.e(ZanUploader.LOG_TAG, "Could not find file at path: " + filePath);
                            throw new UploadErrorException(ErrorCode.FileNotFound);
                        }
                        // A directory is reported with the same FileNotFound code as a missing
                        // file.
                        if (file.isDirectory()) {
                            Log.e(ZanUploader.LOG_TAG, "The specified path refers to a directory: "
                                    + filePath);
                            throw new UploadErrorException(ErrorCode.FileNotFound);
                        }

                        // Only files strictly larger than compressHoldSize are compressed. With
                        // the 256 * 1024 = 262144 byte default, a 300 KB file goes to Luban, while
                        // a 200 KB file, or one of exactly 262144 bytes, keeps its original path.
                        long length = file.length();
                        // 超过压缩阈值时才进行压缩
                        if (length > config.compressHoldSize) {
                            // Compression runs on the subscribe scheduler, or io when that is
                            // null, and the compressed file's path becomes the path that gets
                            // uploaded.
                            return Luban.get(config.appStorageDir)
                                    .setThreshHoldSize(config.compressHoldSize)
                                    .putGear(3).load(file)
                                    .asObservable().subscribeOn(mSubscribeScheduler == null ? Schedulers.io() : mSubscribeScheduler)
                                    .map(new Func1<File, UploadFile>() {
                                        @Override
                                        public UploadFile call(File file) {
                                            uploadFile.setConvertFilePath(file.getPath());
                                            return uploadFile;
                                        }
                                    });
                        } else {
                            uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
                            return Observable.just(uploadFile);
                        }
                    }
                });

        // Each upload starts only after the previous upload's Observable completes, and it carries
        // the job's privacy flag and cache signal.
        return convertPathObservable.concatMap(
                new Func1<UploadFile, Observable<QiNiuUploadResponse>>() {
                    @Override
                    public Observable<QiNiuUploadResponse> call(UploadFile uploadFile) {
                        return QiniuUploader.getInstance()
                                .uploadFile(uploadFile, mUploadId,
                                        mSubscribeScheduler, mObserveOnScheduler,
                                        mUploadJob.isPrivate(),
                                        mUploadJob.getCacheSignal());
                    }
                });
    }

    /**
     * Blocking form of the same flow. It gets one token, through a synchronous execute() call
     * unless a token is preset, then compresses and uploads each file on the calling thread and
     * returns the responses in file order. Unlike the asynchronous chain, it does not check that
     * paths exist or are files.
     */
    List<QiNiuUploadResponse> uploadAllSync() throws Exception {
        List<QiNiuUploadResponse> returnList = new ArrayList<>();
        final ZanUploadConfig config = QiniuUploader.getInstance().config();
        String token;
        if (!StringUtils.isEmpty(mUploadJob.getQiniuToken())) {
            token = mUploadJob.getQiniuToken();
        } else {
            CarmenTokenService sync =
                    RetrofitServiceFactory.getCarmenService(QiniuUploader.getInstance().client());
            token = mUploadJob.isPrivate() ? sync
                    .syncGetToken(mUploadJob.getAccessToken(), "app_private").execute()
                    .body().response.uploadToken
                    : sync
                            .syncGetToken(mUploadJob.getAccessToken(), "app_public").execute().body().response.uploadToken;
        }

        List<UploadFile> uploadFiles = mUploadJob.getUploadFiles();
        for (UploadFile uploadFile : uploadFiles) {
            uploadFile.setUploadToken(token);
            // The original path is set first so that files not compressed still have a converted
            // path.
            uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
            String convertPath;
            // Compression is attempted when either flag is on, the same rule as in
            // buildUploadObservable.
            if (mUploadJob.isNeedCompress() || uploadFile.isNeedCompress()) {
                File file = new File(uploadFile.getUploadFilePath());
                if (file.length() > config.compressHoldSize) {
                    convertPath =
                            Luban.get(config.appStorageDir)
                                    .setThreshHoldSize(config.compressHoldSize)
                                    .putGear(3).load(file).syncCompress().getPath();
                    uploadFile.setConvertFilePath(convertPath);
                } else {
                    uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
                }
            }
            QiNiuUploadResponse response =
                    QiniuUploader.getInstance().syncUploadFile(uploadFile, mUploadId,
                            mUploadJob.isPrivate(), mUploadJob.getCacheSignal());
            returnList.add(response);
        }
        return returnList;
    }


    /**
     * Does nothing before startUpload or after an earlier unsubscribe; it does not remove the
     * process from UploadProcessManage.
     */
    void unsubscribe() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    void startUpload(final UploadListener uploadListener) {

        mSubscription = new CompositeSubscription();
        mProgressSubscription = EventBus.getInstance()
                .toObservable(ProgressEvent.class).subscribe(new Action1<ProgressEvent>() {
                    @Override
                    public void call(ProgressEvent progressEvent) {
                        // Events from other processes are ignored by comparing upload ids.
                        if (mUploadId.equals(progressEvent.getUploadId())) {
                            long progress ;
                            // While a request is in flight, bytes written are scaled from the
                            // request length to the file size so the sum stays in totalSize's
                            // unit. For example, fileSize 1000, contentLength 1200 and
                            // bytesWritten 600 give 600 * 1000 / 1200 = 500 on top of
                            // accumulatedProgress. When bytesWritten reaches the length, or the
                            // length is 0 or less, the whole fileSize is added and kept in
                            // accumulatedProgress.
                            if (progressEvent.getBytesWritten() < progressEvent.getContentLength() &&
                                    progressEvent.getContentLength() > 0) {
                                progress = accumulatedProgress + ( progressEvent.getBytesWritten() * progressEvent.getFileSize() / progressEvent.getContentLength());
                            } else {
                                progress = accumulatedProgress + progressEvent.getFileSize();
                                accumulatedProgress += progressEvent.getFileSize();
                            }
                            uploadListener.onProgress(progress,totalSize);
                        }
                    }
                });
        mSubscription.add(mProgressSubscription);
        // Results arrive on the main thread. doOnCompleted runs only after every file has
        // uploaded, not on error, so only a successful run removes itself from
        // UploadProcessManage.
        mSubscription.add(buildUploadObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        UploadProcessManage.removeProcess(mUploadJob);
                    }
                }).subscribe(new UploadSubscriber(
                        new UploadSubscriber.UploadCallback() {
                            @Override
                            public void onAllComplete(
                                    ArrayList<QiNiuUploadResponse> returnList) {
                                // The listener gets the full list before the progress subscription
                                // is stopped and dropped from the composite.
                                uploadListener.onAllComplete(returnList);
                                if (mProgressSubscription != null && !mProgressSubscription.isUnsubscribed()) {
                                    mProgressSubscription.unsubscribe();
                                }
                                mSubscription.remove(mProgressSubscription);
                            }

                            @Override
                            public void onSingleSuccessResult(
                                    QiNiuUploadResponse response) {
                                uploadListener.onSingleSuccessResult(response);
                            }

                            @Override
                            public void onError(int error) {
                                uploadListener.onErrorResult(error);
                            }
                        })));
    }

    UploadJob getUploadJob() {
        return mUploadJob;
    }

    String getUploadJobId() {
        return uploadJobId;
    }

    boolean isStarted() {
        return started;
    }

    void markStarted() {
        started = true;
    }

    /**
     * Set this before startUpload; the token request reads it when the chain is built.
     */
    protected UploadProcess uploadObserveOn(Scheduler scheduler) {
        mObserveOnScheduler = scheduler;
        return this;
    }

    /**
     * When this is null, token requests and compression fall back to io.
     */
    protected UploadProcess uploadSubscribeOn(Scheduler scheduler) {
        mSubscribeScheduler = scheduler;
        return this;
    }

    /**
     * Moves a Retrofit Response stream onto the given schedulers, or io and the main thread when
     * they are null, and unwraps it to its body. It throws UploadErrorException for failed or
     * bodiless responses.
     */
    private static class ResponseTransformer<T extends Response<R>, R>
            implements Observable.Transformer<T, R> {

        private Scheduler subscribeScheduler;
        private Scheduler observeScheduler;

        public ResponseTransformer(Scheduler subscribeScheduler, Scheduler observeScheduler) {
            this.subscribeScheduler = subscribeScheduler;
            this.observeScheduler = observeScheduler;
        }

        @Override
        public Observable<R> call(Observable<T> responseObservable) {
            Observable<T> newObservable = responseObservable.subscribeOn(
                    subscribeScheduler == null ? Schedulers.io() : subscribeScheduler)
                    .observeOn(observeScheduler == null ? AndroidSchedulers.mainThread()
                            : observeScheduler);
            return newObservable.map(new Func1<T, R>() {
                @Override
                public R call(T response) {
                    int code;
                    // A failed or bodiless response first gets TokenAuthFailed for 401 and
                    // RequestFailed otherwise, then a null body overrides that with InvalidToken.
                    // Success leaves 0, and only a negative code throws.
                    if (!response.isSuccessful() || response.body() == null) {
                        if (response.code() == 401) {// Unauthorized
                            code = ErrorCode.TokenAuthFailed;
                        } else {
                            code = ErrorCode.RequestFailed;
                        }
                    } else {
                        code = 0;
                    }
                    if (response.body() == null) {
                        code = ErrorCode.InvalidToken;
                    }
                    if (code < 0) {
                        throw new UploadErrorException(code);
                    }

                    return response.body();
                }
            });
        }
    }
}
