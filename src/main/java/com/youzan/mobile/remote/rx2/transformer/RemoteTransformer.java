/*
 * The RxJava 2 counterpart of SchedulerTransformer, turning a stream of Retrofit Response<R> into
 * a stream of R. The network call is subscribed on io, results move to the main thread, and
 * ErrorCheckerTransformer, built with the stored context, maps each Response<R> to R.
 */
package com.youzan.mobile.remote.rx2.transformer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.youzan.mobile.remote.response.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class RemoteTransformer<R extends BaseResponse> implements ObservableTransformer<Response<R>, R> {

    private Context context;

    public RemoteTransformer(Context context) {
        this.context = context;
    }

    /**
     * Subscribes on the io scheduler and checks for errors on the main thread, as the rx one does.
     */
    @Override
    public ObservableSource<R> apply(@NonNull Observable<Response<R>> responseObservable) {
        return responseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ErrorCheckerTransformer<Response<R>, R>(context));
    }
}
