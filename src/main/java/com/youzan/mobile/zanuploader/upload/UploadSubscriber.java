/*
 * Adapts an Rx subscriber to `UploadCallback`. `onNext` stores and forwards each response,
 * `onCompleted` hands over the whole list, and `onError` maps the throwable to an `ErrorCode` int.
 * The list only grows, so one instance serves one subscription.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Collects the responses of one job: each one is handed on as it arrives, and all of them, in
 * order, when the job completes. A failure is handed on as an ErrorCode value.
 */
public class UploadSubscriber extends rx.Subscriber<QiNiuUploadResponse> {

    public interface UploadCallback {
        void onAllComplete(ArrayList<QiNiuUploadResponse> returnList);

        void onSingleSuccessResult(QiNiuUploadResponse response);

        void onError(int error);
    }

    private final UploadCallback callback;
    /**
     * `onAllComplete` receives this same list object, not a copy.
     */
    private final ArrayList<QiNiuUploadResponse> responses = new ArrayList<>();

    public UploadSubscriber(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(QiNiuUploadResponse response) {
        responses.add(response);
        callback.onSingleSuccessResult(response);
    }

    @Override
    public void onCompleted() {
        callback.onAllComplete(responses);
    }

    @Override
    public void onError(Throwable e) {
        // `UploadErrorException` keeps its own code. `UnknownHostException`,
        // `SocketTimeoutException` and `ConnectException` are all `IOException`s, so they must be
        // tested before it, or they would all map to `NetworkError`. Anything else is
        // `UploadFailed`.
        int code;
        if (e instanceof UploadErrorException) {
            code = ((UploadErrorException) e).getErrorCode();
        } else if (e instanceof UnknownHostException) {
            code = ErrorCode.UnknownHost;
        } else if (e instanceof SocketTimeoutException) {
            code = ErrorCode.TimedOut;
        } else if (e instanceof ConnectException) {
            code = ErrorCode.CannotConnectToHost;
        } else if (e instanceof IOException) {
            code = ErrorCode.NetworkError;
        } else {
            code = ErrorCode.UploadFailed;
        }
        callback.onError(code);
    }
}
