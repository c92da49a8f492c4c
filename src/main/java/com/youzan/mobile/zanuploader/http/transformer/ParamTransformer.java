/*
 * Generic Rx transformer that moves a Retrofit call onto worker and result schedulers, then
 * unwraps the Response to its body and turns HTTP failures into UploadErrorException. A null
 * scheduler falls back to the io pool for subscription and to the Android main thread for
 * observation.
 */
package com.youzan.mobile.zanuploader.http.transformer;

import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.upload.ErrorCode;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ParamTransformer<T extends Response<R>, R> implements Observable.Transformer<T, R> {

    private Scheduler subscribeScheduler;
    private Scheduler observeScheduler;

    public ParamTransformer(Scheduler subscribeScheduler, Scheduler observeScheduler) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
    }

    @Override
    public Observable<R> call(Observable<T> tObservable) {
        // subscribeOn chooses where the request runs. observeOn comes before map, so the status
        // check and the unwrapping run on the observe scheduler, which is the main thread by
        // default.
        return tObservable.subscribeOn(subscribeScheduler == null ? Schedulers.io() : subscribeScheduler)
                .observeOn(observeScheduler == null ? AndroidSchedulers.mainThread() : observeScheduler)
                .map(new Func1<T, R>() {
                    @Override
                    public R call(T response) {
                        int errorCode = 0;
                        // A 401 gives TokenAuthFailed, and any other non-2xx status or empty body
                        // gives RequestFailed. The thrown exception reaches the subscriber through
                        // onError instead of a value.
                        if (!response.isSuccessful() || response.body() == null) {
                            if (response.code() == 401) {
                                errorCode = ErrorCode.TokenAuthFailed;
                            } else {
                                errorCode = ErrorCode.RequestFailed;
                            }
                        }
                        if (errorCode < 0) {
                            throw new UploadErrorException(errorCode);
                        }

                        return response.body();
                    }
                });
    }
}
