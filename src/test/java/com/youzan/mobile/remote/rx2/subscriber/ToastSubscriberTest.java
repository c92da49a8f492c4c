/*
 * Checks that the RxJava 2 and RxJava 1 toast subscribers turn an upstream failure into an
 * ErrorResponseException and pass it to the subscriber's onError override. Each also shows a toast
 * of the message followed by the code in parentheses. Observable.error emits at subscribe time, so
 * the overriding onError has filled the shared errors list before the assertions read it. Each
 * override calls super.onError first, so the subscriber's own handling still runs before the error
 * is recorded.
 */
package com.youzan.mobile.remote.rx2.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.youzan.mobile.remote.response.ErrorResponseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToastSubscriberTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ErrorResponseException> errors = new ArrayList<>();

    @Test
    public void rx2WrapsAnErrorWithoutMessageAndToastsIt() {
        // A bare IOException with no message shows how a non-ErrorResponseException failure is
        // wrapped: it gets the default text "Request failed" and code 0, and the original is kept
        // as the cause.
        IOException cause = new IOException();
        io.reactivex.Observable.error(cause).subscribe(new ToastSubscriber<Object>(app) {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(ErrorResponseException e) {
                super.onError(e);
                errors.add(e);
            }
        });
        assertEquals("Request failed", errors.get(0).getMessage());
        assertEquals(0, errors.get(0).code);
        assertSame(cause, errors.get(0).getCause());
        // The toast is the message with the code in parentheses: "Request failed" with code 0
        // gives "Request failed(0)".
        assertEquals("Request failed(0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rxPassesAnErrorResponseExceptionOnAndToastsItsCode() {
        ErrorResponseException error = new ErrorResponseException("The shop is closed", 50000);
        rx.Observable.error(error).subscribe(new com.youzan.mobile.remote.rx.subscriber.ToastSubscriber<Object>(app) {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(ErrorResponseException e) {
                super.onError(e);
                errors.add(e);
            }
        });
        // An ErrorResponseException reaches onError as the same instance, not wrapped again, and
        // its code 50000 ends up in the toast.
        assertSame(error, errors.get(0));
        assertEquals("The shop is closed(50000)", ShadowToast.getTextOfLatestToast());
    }
}
