/*
 * Singleton that uploads an UploadFile to Qiniu, either as a blocking call or as an Observable.
 * initConfig must run before any upload, because both entry points read config and the response
 * cache is created there. Each entry point first rejects a missing convert file. It then returns a
 * cached response matching the upload path, cache sign and privacy flag, and rejects empty files.
 * Otherwise it picks a direct multipart upload when threshHoldSize is zero or not exceeded, and a
 * chunked upload in all other cases, falling back to direct when chunking is unavailable.
 * Successful responses are cached and stamped with the upload id and success code.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.http.QiniuUploadApi;
import com.youzan.mobile.zanuploader.http.RetrofitServiceFactory;
import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.http.response.QiniuResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class QiniuUploader {

    /**
     * Mime type that UploadFile.Builder assigns unless another is set.
     */
    public static final String DefaultMime = "application/octet-stream";



    /**
     * Get the shared uploader.
     * @return The QiniuUploader instance.
     */
    public static QiniuUploader getInstance(){
        // The JVM initializes InstanceHolder once, on first access, so every caller gets the same
        // instance.
        return InstanceHolder.instance;
    }

    /**
     * Set your @OkHttpClient Instance ,include http(s) config,like a SSLSocketFactory
     * @param okHttpClient Your okhttpclient.
     * @return uploader object.
     */
    public QiniuUploader bindClient(OkHttpClient okHttpClient){
        // To take effect, this must be called before the first upload, because uploadApi is built
        // once from uploadClient() and never rebuilt.
        this.okHttpClient = okHttpClient;
        return this;
    }

    /**
     * Set the upload config and create the upload cache in its storage directory.
     * @param config Upload config you just set.
     * @return uploader object.
     */
    public QiniuUploader initConfig(ZanUploadConfig config){
        // Both upload entry points read config fields, so this is their precondition; calling it
        // again replaces the cache, which lives under config.appStorageDir.
        this.config = config;
        uploadCache = UploadCache.create(config.appStorageDir);
        return this;
    }

    public ZanUploadConfig config() {
        return config;
    }

    /**
     * Default {@link OkHttpClient}.
     * @return Built backend client.
     */
    public OkHttpClient client() {
        // Lazily builds a client from the config timeouts, so config must already be set.
        if (okHttpClient == null) {
            okHttpClient = createClient();
        }
        return okHttpClient;
    }

    /**
     * Sync upload file.
     * @param file UploadFile instance.
     * @param uploadId Upload id for {@link ProgressEvent}.
     * @param isPrivateFile True if your file is private,or public.
     * @param cacheSign Your cache sign, the configured cache sign key is used when empty.
     */
    public QiNiuUploadResponse syncUploadFile(UploadFile file, String uploadId,
        boolean isPrivateFile, String cacheSign)
            throws Exception {
        // Unlike uploadFile, rejected input gives null here instead of an error: a null file, no
        // convert path, or a convert file missing on disk.
        if (file == null || file.getConvertFile() == null || !file.getConvertFile().exists()) {
            return null;
        }
        // An empty sign falls back to config.cacheSignKey, or to an empty string when that is
        // null, so the lookup never gets a null sign.
        if (StringUtils.isEmpty(cacheSign)) {
            cacheSign = config.cacheSignKey == null ? "" : config.cacheSignKey;
        }
        // The cache is keyed by the upload path, sign and privacy flag; a hit is returned before
        // the file size is even checked.
        QiNiuUploadResponse cacheResponse = getCachedResponse(file.getUploadFilePath(), cacheSign, isPrivateFile);
        if (cacheResponse != null) {
            cacheResponse.uploadFile = file;
            return cacheResponse;
        }
        // The size check and the threshold compare use the convert file's length.
        long filesize = file.getConvertFile().length();
        if (filesize <= 0) {
            return null;
        }
        // A threshHoldSize of 0 turns chunking off; with a threshold of 4194304, a 4194304-byte
        // file goes direct and a 4194305-byte file goes chunked.
        if (config.threshHoldSize == 0 || filesize <= config.threshHoldSize) {
            return uploadDirectSync(file, uploadId, null, null, isPrivateFile, cacheSign);
        }
        return uploadChunkedSync(file, uploadId, null, null, isPrivateFile, cacheSign);
    }

    /**
     * Copy of the client with a 10s connect timeout, a 30s read timeout and no write timeout.
     * @return Client used in upload requests.
     */
    public OkHttpClient uploadClient() {
        // Returns a new client built by configureClient, whose fixed timeouts replace those of the
        // bound client.
        if (okHttpClient == null) {
            okHttpClient = createClient();
        }
        return configureClient(okHttpClient);
    }

    /**
     * Upload file in a {@link Observable}.
     * @param file UploadFile instance.
     * @param uploadId Upload id for {@link ProgressEvent}.
     * @param subScheduler Scheduler to subscribe on.
     * @param observeScheduler Scheduler to observe on.
     * @param isPrivateFile True if your file is private,or public.
     * @param cacheSign Your cache sign, the configured cache sign key is used when empty.
     */
    public Observable<QiNiuUploadResponse> uploadFile(final UploadFile file, final String uploadId,
            Scheduler subScheduler, Scheduler observeScheduler,
            final boolean isPrivateFile, String cacheSign) {
        // Rejected input becomes an Observable error with ErrorCode.InvalidFile rather than null
        // or a thrown exception.
        if (file == null || file.getConvertFile() == null || !file.getConvertFile().exists()) {
            return Observable.create(new Observable.OnSubscribe<QiNiuUploadResponse>() {
                @Override
                public void call(Subscriber<? super QiNiuUploadResponse> subscriber) {
                    subscriber.onError(new UploadErrorException(ErrorCode.InvalidFile));
                    subscriber.onCompleted();
                }
            });
        }
        if (StringUtils.isEmpty(cacheSign)) {
            cacheSign = config.cacheSignKey == null ? "" : config.cacheSignKey;
        }
        final String cachedKey = cacheSign;
        // A hit still needs the convert file to exist, since that is checked before the cache.
        QiNiuUploadResponse cacheResponse = getCachedResponse(file.getUploadFilePath(), cacheSign, isPrivateFile);
        if (cacheResponse != null) {
            cacheResponse.uploadFile = file;
            // getFileSize measures the upload path, not the convert file, and is 0 when that file
            // is missing.
            long uploadSize = file.getFileSize();
            //post a fake progress event
            EventBus.getInstance()
                    .post(new ProgressEvent(uploadId, uploadSize, uploadSize, uploadSize));
            // A cached result still honours the requested schedulers, with the defaults of a sent
            // file when none is given.
            return Observable.just(cacheResponse).subscribeOn(subScheduler == null ? Schedulers.io() : subScheduler)
                    .observeOn(observeScheduler == null ? AndroidSchedulers.mainThread() : observeScheduler);
        }
        long fileSize = file.getConvertFile().length();
        if (fileSize <= 0) {
            // Because the cache is checked first, an empty file with a cached result still returns
            // that result instead of ZeroSizeFile.
            return Observable.create(new Observable.OnSubscribe<QiNiuUploadResponse>() {
                @Override
                public void call(Subscriber<? super QiNiuUploadResponse> subscriber) {
                    subscriber.onError(new UploadErrorException(ErrorCode.ZeroSizeFile));
                    subscriber.onCompleted();
                }
            });
        }
        if (config.threshHoldSize == 0 || fileSize <= config.threshHoldSize) {
            return uploadDirectObservable(file, uploadId, subScheduler, observeScheduler,
                    isPrivateFile, cachedKey);
        } else {
            return uploadChunkedObservable(file, uploadId, subScheduler, observeScheduler,
                    isPrivateFile, cachedKey);
        }
    }

    //------------------ private apis -------------

    private QiniuUploader() {

    }

    private Observable<QiNiuUploadResponse> uploadDirectObservable(final UploadFile file, final String uploadId,
            Scheduler subScheduler, Scheduler observeScheduler,
            final boolean isPrivateFile, final String cacheSign) {
        // uploadApi is created on first use and shared by all four upload helpers.
        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(uploadClient());
        }
        // One MultipartUploader is made per call, given the schedulers and config.maxRetry.
        MultipartUploader multipartUploader = new MultipartUploader(uploadApi, file, uploadId,
                subScheduler, observeScheduler, config.maxRetry);
        return multipartUploader.uploadAsObservable()
                .map(new Func1<QiNiuUploadResponse, QiNiuUploadResponse>() {
                    @Override
                    public QiNiuUploadResponse call(final QiNiuUploadResponse response) {
                        // Caching is skipped when there is no cache or no response body, but the
                        // id and success code are still set.
                        if (uploadCache != null && response != null && response.response != null) {
                            cacheResponse(file.getUploadFilePath(), response, isPrivateFile, cacheSign);
                        }
                        response.uploadId = uploadId;
                        response.code = QiNiuUploadResponse.SUCCESS_CODE;
                        return response;
                    }
                });
    }

    /**
     * Read and connect timeouts come from config in seconds; a write timeout of 0 means OkHttp
     * applies none, so long request bodies are not cut off.
     */
    private OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();
    }

    /**
     * newBuilder keeps the original client's settings and connection pool, and only the three
     * timeouts are replaced.
     */
    private OkHttpClient configureClient(OkHttpClient client) {
        if (client == null) {
            return null;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(10,TimeUnit.SECONDS);
        builder.readTimeout(30,TimeUnit.SECONDS);
        builder.writeTimeout(0,TimeUnit.SECONDS);
        return builder.build();
    }

    private Observable<QiNiuUploadResponse> uploadChunkedObservable(final UploadFile file, final String uploadId,
            Scheduler subScheduler, Scheduler observeScheduler,
            final boolean isPrivateFile, final String cacheSign) {
        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(uploadClient());
        }
        ChunkedUploadTask uploadTask = new ChunkedUploadTask(uploadApi, file, config, uploadId, null,
                subScheduler, observeScheduler, config.maxRetry);
        // fall back to a direct upload when a chunked upload is not possible
        if (!uploadTask.isChunkUploadAvailable()) {
            return uploadDirectObservable(file, uploadId, subScheduler, observeScheduler, isPrivateFile, cacheSign);
        }
        // cacheResponse is called on every emitted response here; only the cache and sign checks
        // inside cacheResponse apply.
        return uploadTask.uploadAsObservable().map(new Func1<QiNiuUploadResponse, QiNiuUploadResponse>() {
            @Override
            public QiNiuUploadResponse call(QiNiuUploadResponse response) {
                cacheResponse(file.getUploadFilePath(), response, isPrivateFile, cacheSign);
                response.uploadId = uploadId;
                response.code = QiNiuUploadResponse.SUCCESS_CODE;
                return response;
            }
        });
    }

    /**
     * Blocking counterpart of uploadDirectObservable; syncUploadFile passes null for both
     * schedulers.
     */
    private QiNiuUploadResponse uploadDirectSync(final UploadFile file, final String uploadId,
            Scheduler subScheduler, Scheduler observeScheduler,
            final boolean isPrivateFile, final String cacheSign) {

        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(uploadClient());
        }
        MultipartUploader multipartUploader = new MultipartUploader(uploadApi, file, uploadId,
                subScheduler, observeScheduler, config.maxRetry);

        QiNiuUploadResponse response =  multipartUploader.uploadBlocking();
        if (uploadCache != null && response != null && response.response != null) {
            cacheResponse(file.getUploadFilePath(), response, isPrivateFile, cacheSign);
        }
        // Runs after uploadBlocking returns, setting the id and success code whether or not the
        // response was cached.
        response.uploadId = uploadId;
        response.code = QiNiuUploadResponse.SUCCESS_CODE;
        return response;
    }

    /**
     * Exceptions from the chunked upload propagate to the caller of syncUploadFile.
     */
    private QiNiuUploadResponse uploadChunkedSync(final UploadFile file, final String uploadId,
            Scheduler subScheduler, Scheduler observeScheduler,
            final boolean isPrivateFile, final String cacheSign) throws Exception {
        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(uploadClient());
        }
        ChunkedUploadTask uploadTask = new ChunkedUploadTask(uploadApi, file, config, uploadId, null,
                subScheduler, observeScheduler, config.maxRetry);
        // fall back to a direct upload when a chunked upload is not possible
        if (!uploadTask.isChunkUploadAvailable()) {
            return uploadDirectSync(file, uploadId, subScheduler, observeScheduler, isPrivateFile, cacheSign);
        }
        QiNiuUploadResponse response = uploadTask.uploadBlocking();
        if (uploadCache != null && response != null && response.response != null) {
            cacheResponse(file.getUploadFilePath(), response, isPrivateFile, cacheSign);
        }
        response.uploadId = uploadId;
        response.code = QiNiuUploadResponse.SUCCESS_CODE;
        return response;
    }

    /**
     * Only the server part, response.response, is stored, keyed by path, sign and privacy flag.
     */
    private void cacheResponse(String uploadPath, QiNiuUploadResponse response,
            boolean isPrivateFile, String cacheSign) {
        if (uploadCache != null && cacheSign != null) {
            uploadCache.put(uploadPath, cacheSign, response.response, isPrivateFile);
        }
    }

    /**
     * A hit is rebuilt through createCacheResponse; callers then attach the UploadFile, since the
     * cache holds none.
     */
    private QiNiuUploadResponse getCachedResponse(String path, String cacheSign, boolean isPrivateFile) {
        if (uploadCache == null || cacheSign == null) {
            return null;
        }
        QiniuResponse response = uploadCache.get(path, cacheSign, isPrivateFile);
        return response == null? null : QiNiuUploadResponse.createCacheResponse(response);
    }

    //-----------------private classes----------------------

    static class InstanceHolder {
        private static final QiniuUploader instance = new QiniuUploader();
    }

    //-----------------private fields ----------------------

    private ZanUploadConfig config;
    /**
     * Bound or lazily created base client; uploads go through a reconfigured copy of it.
     */
    private OkHttpClient okHttpClient;
    /**
     * Built on the first upload and then reused, so later bindClient calls do not reach it.
     */
    private QiniuUploadApi uploadApi;
    /**
     * Null until initConfig; every cache read and write is skipped while it is null.
     */
    private UploadCache uploadCache;
}
