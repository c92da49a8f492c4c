/*
 * RxJava 1 subscriber that handles errors by showing a short Toast with the text from
 * Errors.detailsOf, and shows nothing once the Context is released; subclasses still implement
 * onNext and may extend onError by calling super.
 */
package com.youzan.mobile.remote.rx.subscriber;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.youzan.mobile.remote.internal.Errors;
import com.youzan.mobile.remote.response.ErrorResponseException;

/**
 * rx1.Subscriber 的封装
 *
 * @param <T> 数据类型
 * @deprecated 推荐使用 rx2
 */
@Deprecated
public abstract class ToastSubscriber<T> extends BaseSubscriber<T> {

    public ToastSubscriber(@Nullable Context context) {
        super(context);
    }

    @Override
    @CallSuper
    public void onError(ErrorResponseException e) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Toast.makeText(context, Errors.detailsOf(e), Toast.LENGTH_SHORT).show();
    }

}
