/*
 * Base RxJava 1 subscriber that turns every error into an ErrorResponseException and passes it to
 * the abstract onError overload, while holding the Context only weakly so a pending subscription
 * does not keep it alive.
 */
package com.youzan.mobile.remote.rx.subscriber;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.youzan.mobile.remote.R;
import com.youzan.mobile.remote.response.ErrorResponseException;

import java.lang.ref.WeakReference;

import rx.Subscriber;

/**
 * @deprecated 推荐使用 rx2
 */
@Deprecated
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    /**
     * Weak, so a closed screen can be collected; once it is cleared, errors are dropped.
     */
    private WeakReference<Context> contextRef;

    public BaseSubscriber(@Nullable Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    @CallSuper
    public void onError(Throwable e) {
        // With the Context gone the error is swallowed, and the subclass overload is never called.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ErrorResponseException exception;
        if (e != null && e instanceof ErrorResponseException) {
            exception = (ErrorResponseException) e;
        } else {
            String message;
            // A null throwable or one with an empty message gets the localized request-failed
            // text; the wrapper carries code 0 and the original throwable.
            if (e == null || TextUtils.isEmpty(e.getMessage())) {
                message = context.getString(R.string.zan_remote_request_failed);
            } else {
                message = e.getMessage();
            }
            exception = new ErrorResponseException(message, 0, e);
        }
        // The static type ErrorResponseException selects the abstract overload, so this is not a
        // recursive call.
        onError(exception);
    }

    @Override
    @CallSuper
    public void onCompleted() {

    }

    public abstract void onError(ErrorResponseException t);

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

}
