/*
 * Maps each Retrofit response to its body, or throws ErrorResponseException when the HTTP call
 * failed or the body carries an errorResponse. call drives the flow: HTTP failures keep the
 * response's own message and status code, while business errors go through resolveError, which
 * picks a localized text for token and kick-off codes and asks tryLogin to send a local login
 * broadcast. The Context is held weakly and read again at each step, so a released Context skips
 * the localized texts and the broadcast. defaultMessage, set once in the constructor, backs every
 * empty message.
 */
package com.youzan.mobile.remote.rx.transformer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.youzan.mobile.remote.response.BaseResponse;
import com.youzan.mobile.remote.response.ErrorResponseException;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * 检查错误的 transformer, 需要重新登录时发送登录广播
 *
 * @param <T> Retrofit 请求的原始数据类型
 * @param <R> Retrofit 请求返回的实体类型
 * @deprecated 推荐使用 rx2
 */
@Deprecated
public class ErrorCheckerTransformer<T extends Response<R>, R extends BaseResponse>
        implements Observable.Transformer<T, R> {

    /**
     * Action of the local broadcast from tryLogin; the intent carries EXTRA_MESSAGE with the user
     * text and EXTRA_DETAIL with the response string.
     */
    public static final String INTENT_ACTION_LOGIN = "com.qima.account.action.LOGIN";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_DETAIL = "extra_detail";
    /**
     * Compared in resolveError: 40010 with sub-code 10000 or 10001 and a non-empty msg, or 40009
     * with an empty msg, triggers the login broadcast.
     */
    public static int CODE_TOKEN_INVALID = 40010; // Token 失效
    public static int SUB_CODE_TOKEN_INVALID = 10000; // 子 Token 失效
    public static int SUB_CODE_KICK_OFF = 10001; // 子 Token 已被另一终端顶下线
    public static int CODE_TOKEN_EMPTY = 40009; // Token 为空
    /**
     * Renders the kick-off time as month-day plus 24-hour time of day, in the default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
    private WeakReference<Context> contextRef;
    private String defaultMessage = "";

    /**
     * With a null context, defaultMessage stays empty, so an error then carries an empty message.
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
     * Keeps the server code unchanged and only chooses the message; all login broadcasts start
     * from this method.
     */
    @NonNull
    private CodeAndMessage resolveError(String url, Context context, BaseResponse.ErrorResponse errorResponse) {
        String msg;
        int code = errorResponse.code;
        if (!TextUtils.isEmpty(errorResponse.msg)) {
            if (errorResponse.code != -1) {
                // Without a Context no localized text can be built, so the default is returned and
                // no broadcast is sent.
                if (context == null) {
                    return new CodeAndMessage(code, defaultMessage);
                }
                msg = defaultMessage;
                if (errorResponse.subCode == SUB_CODE_KICK_OFF && errorResponse.code == CODE_TOKEN_INVALID) {
                    // An empty subData leaves msg as defaultMessage; invalid JSON or a missing
                    // device_type or time key throws JSONException and falls back to the plain
                    // kick-off text.
                    if (!TextUtils.isEmpty(errorResponse.subData)) {
                        try {
                            JSONObject subData = new JSONObject(errorResponse.subData);
                            String deviceType = subData.getString("device_type");
                            long time = subData.getLong("time");
                            // time is read as epoch milliseconds; a value of 0 or below, or an
                            // empty device type, selects the text without details.
                            if (TextUtils.isEmpty(deviceType) || time <= 0) {
                                msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                            } else {
                                msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off_with_type, dateFormat.format(new Date(time)), deviceType);
                            }
                        } catch (JSONException e) {
                            msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                        }
                    }
                    // The broadcast is sent even when parsing failed, carrying whichever text was
                    // chosen.
                    tryLogin(url, msg);
                } else if (errorResponse.subCode == SUB_CODE_TOKEN_INVALID && errorResponse.code == CODE_TOKEN_INVALID) {
                    msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                    tryLogin(url, msg);
                } else {
                    msg = fallbackIfEmpty(errorResponse.msg);
                }
                // Final guard: the returned message is empty only when defaultMessage is.
                msg = fallbackIfEmpty(msg);
            } else {
                // code 为 -1 时直接使用返回的 msg
                msg = fallbackIfEmpty(errorResponse.msg);
            }
        } else {
            // Reached when the server message is empty. Only CODE_TOKEN_EMPTY, with a context,
            // adds a login broadcast here; otherwise the default text is used.
            msg = fallbackIfEmpty(errorResponse.msg);
            // token 为空时需要重新登录
            if (code == CODE_TOKEN_EMPTY && context != null) {
                // Example: code 40009 with an empty msg and a live Context yields the token text
                // plus a broadcast, while 40010 with an empty msg gets only defaultMessage.
                msg = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                msg = fallbackIfEmpty(msg);
                tryLogin(url, msg);
            }
        }
        return new CodeAndMessage(code, msg);
    }

    public void tryLogin(String url, String message) {
        // The Context is read again, so one released after resolveError began just skips the
        // broadcast.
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
    public Observable<R> call(Observable<T> responseObservable) {
        return responseObservable.map(new Func1<T, R>() {
            @Override
            public R call(T response) {
                Context context = contextRef.get();
                R body = response.body();
                int code = 0;
                String errorMessage = defaultMessage;
                // Only a 2xx response with a body is checked for business errors; for example,
                // HTTP 500 throws with response.message() and code 500.
                if (response.isSuccessful() && body != null) {
                    if (null != body.errorResponse) {
                        // response.toString() becomes the EXTRA_DETAIL of any login broadcast.
                        CodeAndMessage codeAndMessage = resolveError(response.toString(), context, body.errorResponse);
                        errorMessage = codeAndMessage.message;
                        code = codeAndMessage.code;
                    } else {
                        // null marks success, so the body is emitted instead of an exception.
                        errorMessage = null;
                    }
                } else {
                    errorMessage = response.message();
                    code = response.code();
                }
                if (null != errorMessage) {
                    // An exception thrown inside map reaches the downstream subscriber's onError.
                    throw new ErrorResponseException(errorMessage, code);
                } else {
                    return response.body();
                }
            }
        });
    }

    class CodeAndMessage {
        int code;
        String message;

        CodeAndMessage(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
