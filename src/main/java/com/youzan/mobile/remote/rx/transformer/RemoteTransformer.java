/*
 * RxJava 1 shortcut that applies SchedulerTransformer and then ErrorCheckerTransformer, so callers
 * receive either the body or an ErrorResponseException.
 */
package com.youzan.mobile.remote.rx.transformer;

import android.content.Context;

import com.youzan.mobile.remote.response.BaseResponse;

import retrofit2.Response;

import rx.Observable;

@Deprecated
public class RemoteTransformer<R extends BaseResponse> implements Observable.Transformer<Response<R>, R> {

    /**
     * Held strongly here; a new ErrorCheckerTransformer, built on each call, keeps only a weak
     * reference.
     */
    private Context context;

    public RemoteTransformer(Context context) {
        this.context = context;
    }

    @Override
    public Observable<R> call(Observable<Response<R>> responseObservable) {
        return responseObservable.compose(new SchedulerTransformer<Response<R>>())
                .compose(new ErrorCheckerTransformer<Response<R>, R>(context));
    }


}
