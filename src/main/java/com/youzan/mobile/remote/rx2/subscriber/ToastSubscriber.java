/*
 * Observer that reacts to errors by showing a short Toast with the text from Errors.detailsOf,
 * skipping it when the Context is gone; subclasses supply onNext.
 */
package com.youzan.mobile.remote.rx2.subscriber;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.youzan.mobile.remote.internal.Errors;
import com.youzan.mobile.remote.response.ErrorResponseException;

/**
 * @param <T> 数据类型
 */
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
