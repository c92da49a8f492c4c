/*
 * Finishes a whole-file upload call. It runs the call on the given schedulers, checks the Retrofit
 * Response and returns the parsed QiNiuUploadResponse with the source UploadFile attached, so the
 * result carries the file it describes. Thread defaults match ParamTransformer: io for the request
 * and the main thread for results and checks. A 401 reply raises TokenAuthFailed and any other
 * failed or bodiless reply raises RequestFailed, both as UploadErrorException.
 */
package com.youzan.mobile.zanuploader.http.transformer;

import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.upload.ErrorCode;
import com.youzan.mobile.zanuploader.upload.UploadFile;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadTransformer implements Observable.Transformer<Response<QiNiuUploadResponse>, QiNiuUploadResponse> {
    private Scheduler subscribeScheduler;
    private Scheduler observeScheduler;
    /**
     * The file this call uploads. The same reference is attached to every reply this instance
     * maps, so one instance serves one file.
     */
    private UploadFile uploadFile;

    public UploadTransformer(Scheduler subscribeScheduler, Scheduler observeScheduler, UploadFile uploadFile) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.uploadFile=uploadFile;
    }

    @Override
    public Observable<QiNiuUploadResponse> call(Observable<Response<QiNiuUploadResponse>> tObservable) {
        // Because observeOn comes before map, the check below and the attaching of uploadFile run
        // on the observe scheduler.
        return tObservable.subscribeOn(subscribeScheduler == null ? Schedulers.io() : subscribeScheduler)
                .observeOn(observeScheduler == null ? AndroidSchedulers.mainThread() : observeScheduler)
                .map(new Func1<Response<QiNiuUploadResponse>, QiNiuUploadResponse>() {
                    @Override
                    public QiNiuUploadResponse call(Response<QiNiuUploadResponse> responseResponse) {
                        int errorCode=0;
                        if (!responseResponse.isSuccessful()||responseResponse.body()==null) {
                            if(responseResponse.code()==401){
                                errorCode=ErrorCode.TokenAuthFailed;
                            }else {
                                errorCode=ErrorCode.RequestFailed;
                            }

                        }
                        if(errorCode<0){
                            throw new UploadErrorException(errorCode);
                        }
                        // Unlike ChunkTransformer, code keeps the value parsed from the body
                        // instead of the HTTP status, and no checksum is compared.
                        QiNiuUploadResponse uploadResponse = responseResponse.body();
                        uploadResponse.uploadFile=uploadFile;
                        return uploadResponse;
                    }
                });
    }
}
