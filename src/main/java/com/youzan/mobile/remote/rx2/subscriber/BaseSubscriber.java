/*
 * RxJava 2 observer that turns any throwable into an ErrorResponseException and passes it to the
 * abstract overload, keeping the Context behind a weak reference so it can still be collected.
 */
package com.youzan.mobile.remote.rx2.subscriber;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.youzan.mobile.remote.R;
import com.youzan.mobile.remote.response.ErrorResponseException;

import io.reactivex.observers.DefaultObserver;

import java.lang.ref.WeakReference;

public abstract class BaseSubscriber<T> extends DefaultObserver<T> {

    private WeakReference<Context> contextRef;

    public BaseSubscriber(@Nullable Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    @CallSuper
    public void onError(Throwable e) {
        // A released Context ends handling here, so the subclass never hears of the error.
        Context context = getContext();
        if (context == null) {
            return;
        }
        ErrorResponseException exception;
        if (e != null && e instanceof ErrorResponseException) {
            exception = (ErrorResponseException) e;
        } else {
            String message;
            // Wrapped errors get code 0; null or message-less throwables take the localized
            // request-failed text.
            if (e == null || TextUtils.isEmpty(e.getMessage())) {
                message = context.getString(R.string.zan_remote_request_failed);
            } else {
                message = e.getMessage();
            }
            exception = new ErrorResponseException(message, 0, e);
        }
        // Overload resolution picks the abstract ErrorResponseException method, not this one.
        onError(exception);
    }

    @Override
    @CallSuper
    public void onComplete() {
        // 啥都不做
    }

    public abstract void onError(ErrorResponseException t);

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

}
