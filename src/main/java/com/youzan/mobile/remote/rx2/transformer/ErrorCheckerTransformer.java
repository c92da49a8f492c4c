/*
 * RxJava 2 transformer that emits the body of each Retrofit response or throws
 * ErrorResponseException. apply sends non-2xx or bodiless responses straight to an exception with
 * the HTTP message and code; bodies with an errorResponse go to resolveError, which turns token
 * and kick-off codes into localized texts and calls tryLogin to post a local login broadcast.
 * Every step reads the weakly held Context anew, and defaultMessage, fixed in the constructor,
 * fills any empty message.
 */
package com.youzan.mobile.remote.rx2.transformer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.youzan.mobile.remote.response.BaseResponse;
import com.youzan.mobile.remote.response.ErrorResponseException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 检查错误的 transformer, 需要重新登录时发送登录广播
 *
 * @param <T> Retrofit 请求的原始数据类型
 * @param <R> Retrofit 请求返回的实体类型
 */
public class ErrorCheckerTransformer<T extends Response<R>, R extends BaseResponse>
        implements ObservableTransformer<T, R> {

    /**
     * tryLogin broadcasts this action locally, with the user text under EXTRA_MESSAGE and the
     * response string under EXTRA_DETAIL.
     */
    public static final String INTENT_ACTION_LOGIN = "com.qima.account.action.LOGIN";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_DETAIL = "extra_detail";
    /**
     * resolveError checks these: 40010 with sub-code 10000 or 10001 needs a non-empty msg to
     * broadcast, and 40009 needs an empty one.
     */
    public static int CODE_TOKEN_INVALID = 40010; // Token 失效
    public static int SUB_CODE_TOKEN_INVALID = 10000; // 子 Token 失效
    public static int SUB_CODE_KICK_OFF = 10001; // 子 Token 已被另一终端顶下线
    public static int CODE_TOKEN_EMPTY = 40009; // Token 为空
    /**
     * Used only for the kick-off detail text, giving month-day and 24-hour time in the default
     * time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
    private WeakReference<Context> contextRef;
    private String defaultMessage = "";

    /**
     * A null context leaves defaultMessage empty, so an error then carries an empty message.
     */
    public ErrorCheckerTransformer(@Nullable Context context) {
        contextRef = new WeakReference<>(context);
        if (null != context) {
            defaultMessage = context.getString(com.youzan.mobile.remote.R.string.zan_remote_request_failed);
        }
    }

    @NonNull
    private String fallbackIfEmpty(@Nullable String message) {
        return TextUtils.isEmpty(message) ? defaultMessage : message;
    }

    /**
     * 解析 errorResponse 中的错误信息
     *
     * @param url       请求接口
     * @param context   上下文
     * @param errorResponse  errorData
     * @return String:message, int:code
     */
    @NonNull
    private CodeAndMessage resolveError(String url, Context context, BaseResponse.ErrorResponse errorResponse) {
        String msg;
        // The code is returned unchanged; only the message varies, and every login broadcast
        // starts in this method.
        int code = errorResponse.code;
        if (!TextUtils.isEmpty(errorResponse.msg)) {
            if (errorResponse.code != -1) {
                // No Context means no localized text and no broadcast, only the default message.
                if (context == null) {
                    return new CodeAndMessage(code, defaultMessage);
                }
                msg = defaultMessage;
                if (errorResponse.subCode == SUB_CODE_KICK_OFF && errorResponse.code == CODE_TOKEN_INVALID) {
                    // With empty subData msg stays defaultMessage; bad JSON or a missing
                    // device_type or time key throws JSONException and falls back to the plain
                    // kick-off text.
                    if (!TextUtils.isEmpty(errorResponse.subData)) {
                        try {
                            JSONObject subData = new JSONObject(errorResponse.subData);
                            String deviceType = subData.getString("device_type");
                            long time = subData.getLong("time");
                            // time is treated as epoch milliseconds; 0 or below, or a blank device
                            // type, uses the text without details.
                            if (TextUtils.isEmpty(deviceType) || time <= 0) {
                                msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                            } else {
                                msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off_with_type, dateFormat.format(new Date(time)), deviceType);
                            }
                        } catch (JSONException e) {
                            msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                        }
                    }
                    // Runs whether or not subData parsed, so every kick-off broadcasts.
                    tryLogin(url, msg);
                } else if (errorResponse.subCode == SUB_CODE_TOKEN_INVALID && errorResponse.code == CODE_TOKEN_INVALID) {
                    msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                    tryLogin(url, msg);
                } else {
                    // Any other code keeps the server msg, already known to be non-empty here.
                    msg = fallbackIfEmpty(errorResponse.msg);
                }
                // After this, msg is empty only if defaultMessage is.
                msg = fallbackIfEmpty(msg);
            } else {
                // code 为 -1 时直接使用返回的 msg
                msg = fallbackIfEmpty(errorResponse.msg);
            }
        } else {
            // Reached when the server message is empty. Only CODE_TOKEN_EMPTY, with a context,
            // sends a login broadcast here; otherwise the default text is used.
            msg = fallbackIfEmpty(errorResponse.msg);
            // token 为空时需要重新登录
            if (code == CODE_TOKEN_EMPTY && context != null) {
                // Example: code 40009 with an empty msg and a live Context yields the token text
                // and a broadcast; 40010 with an empty msg keeps defaultMessage and sends none.
                msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                msg = fallbackIfEmpty(msg);
                tryLogin(url, msg);
            }
        }
        return new CodeAndMessage(code, msg);
    }

    public void tryLogin(String url, String message) {
        // The Context is fetched again, so one released mid-request just skips the broadcast.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(INTENT_ACTION_LOGIN);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_DETAIL, url);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public ObservableSource<R> apply(@NonNull Observable<T> responseObservable) {
        return responseObservable.map(new Function<T, R>() {
            @Override
            public R apply(@NonNull T response) {
                Context context = contextRef.get();
                R body = response.body();
                int code = 0;
                String errorMessage = defaultMessage;
                if (response.isSuccessful() && body != null) { // 请求成功且有返回体时检查业务错误
                    if (null != body.errorResponse) {
                        // response.toString() is what receivers get as EXTRA_DETAIL.
                        CodeAndMessage codeAndMessage = resolveError(response.toString(), context, body.errorResponse);
                        errorMessage = codeAndMessage.message;
                        code = codeAndMessage.code;
                    } else {
                        // A null message means success, so the body is returned below.
                        errorMessage = null;
                    }
                } else {
                    errorMessage = response.message();
                    code = response.code();
                }
                if (null != errorMessage) {
                    // For example, HTTP 404 throws with response.message() and code 404; RxJava
                    // routes the exception to the observer's onError.
                    throw new ErrorResponseException(errorMessage, code);
                } else {
                    return response.body();
                }
            }
        });
    }

    /**
     * Carries resolveError's code and message back to apply.
     */
    class CodeAndMessage {
        int code;
        String message;

        CodeAndMessage(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
