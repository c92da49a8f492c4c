/*
 * Tests how the Rx transformers check a Retrofit response. A body without an error response passes
 * through; an error response or an HTTP failure becomes an ErrorResponseException, and the login
 * codes also post a local broadcast asking for login. Most cases go through errorOf, which runs
 * one response through the RxJava 2 and RxJava 1 ErrorCheckerTransformer, asserts that both give
 * the same code and message, and then drains the main looper. Draining lets the broadcasts reach
 * the receiver registered in listenForLogins. The RemoteTransformer tests do not finish at
 * subscribe time, so they poll with idleUntil.
 */
package com.youzan.mobile.remote.rx2.transformer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.youzan.mobile.remote.R;
import com.youzan.mobile.remote.response.BaseResponse;
import com.youzan.mobile.remote.response.ErrorResponseException;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ErrorCheckerTransformerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the message extra of each login broadcast in arrival order; JUnit builds a new
     * instance per test, so each test starts empty.
     */
    private final List<String> logins = new ArrayList<>();

    @Before
    public void listenForLogins() {
        // Registered on the local broadcast manager before each test; broadcasts reach it only
        // when the main looper is idled.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logins.add(intent.getStringExtra(ErrorCheckerTransformer.EXTRA_MESSAGE));
            }
        }, new IntentFilter(ErrorCheckerTransformer.INTENT_ACTION_LOGIN));
    }

    @Test
    public void rx2RemoteTransformerPassesABodyAndAsksForLoginWhenTheTokenIsInvalid() throws Exception {
        BaseResponse body = new BaseResponse();
        TestObserver<BaseResponse> good = Observable.just(Response.success(body))
                .compose(new RemoteTransformer<>(app)).test();
        // Code 40010 with sub code 10000 is the invalid-token case. The error carries the token
        // text from resources rather than the server's "invalid", and exactly one login broadcast
        // is sent with that same text.
        TestObserver<BaseResponse> invalid = Observable.just(Response.success(new Gson().fromJson(
                        "{\"error_response\":{\"code\":40010,\"msg\":\"invalid\",\"sub_code\":10000}}", BaseResponse.class)))
                .compose(new RemoteTransformer<>(app)).test();
        // Neither observer has terminated at this point, so the main looper is pumped until both
        // have.
        idleUntil(() -> good.isTerminated() && invalid.isTerminated());
        good.assertResult(body);
        ErrorResponseException error = (ErrorResponseException) invalid.errors().get(0);
        assertEquals(40010, error.code);
        assertEquals(app.getString(R.string.zan_remote_token_valid), error.getMessage());
        // Only the invalid-token reply asks for login; the good body sends nothing.
        assertEquals(Collections.singletonList(error.getMessage()), logins);
    }

    @Test
    public void rxRemoteTransformerPassesABodyAndTurnsAnErrorIntoAnException() throws Exception {
        BaseResponse body = new BaseResponse();
        rx.observers.AssertableSubscriber<BaseResponse> good = rx.Observable.just(Response.success(body))
                .compose(new com.youzan.mobile.remote.rx.transformer.RemoteTransformer<>(app)).test();
        rx.observers.AssertableSubscriber<BaseResponse> failed = rx.Observable.just(reply(50000, "The shop is closed", 0, null))
                .compose(new com.youzan.mobile.remote.rx.transformer.RemoteTransformer<>(app)).test();
        // Done when good has completed once and failed has reported one error: 1 + 1 = 2.
        idleUntil(() -> good.getCompletions() + failed.getOnErrorEvents().size() == 2);
        good.assertResult(body);
        ErrorResponseException error = (ErrorResponseException) failed.getOnErrorEvents().get(0);
        assertEquals(50000, error.code);
        // A code outside the login cases keeps the server's msg as the exception message.
        assertEquals("The shop is closed", error.getMessage());
    }

    @Test
    public void kickOffNamesTimeAndDeviceWhenSubDataParsesAndAsksForLoginEitherWay() {
        long time = 1_700_000_000_000L;
        // The expected text fills the resource's format with the time, formatted as month-day
        // hours:minutes:seconds in the China locale, and with the device type taken from sub_data.
        String withType = app.getString(R.string.zan_remote_kick_off_with_type,
                new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time)), "iPad");
        // Sub code 10001 with JSON sub_data holding device_type and a millisecond time gives the
        // detailed kick-off text.
        assertEquals(withType, errorOf(reply(40010, "kicked off", 10001, "{\"device_type\":\"iPad\",\"time\":" + time + "}")).getMessage());
        String plain = app.getString(R.string.zan_remote_kick_off);
        // When sub_data does not parse as JSON, the plain kick-off text is used, and a login is
        // still requested.
        assertEquals(plain, errorOf(reply(40010, "kicked off", 10001, "not json")).getMessage());
        // Each errorOf call runs both transformers, so each case sends two broadcasts: two
        // detailed texts, then two plain ones.
        assertEquals(Arrays.asList(withType, withType, plain, plain), logins);
    }

    @Test
    public void codeMinusOneKeepsTheServerText() {
        // Code -1 keeps the server text even with sub code 10001, and it asks for no login.
        ErrorResponseException error = errorOf(reply(-1, "Try again later", 10001, null));
        assertEquals(-1, error.code);
        assertEquals("Try again later", error.getMessage());
        assertEquals(Collections.emptyList(), logins);
    }

    @Test
    public void anHttpFailureGivesItsStatus() {
        // A non-2xx Retrofit response becomes an error whose code is the HTTP status and whose
        // message is the status message, here 502 and "Bad Gateway".
        ErrorResponseException error = errorOf(Response.error(ResponseBody.create(null, ""),
                new okhttp3.Response.Builder().code(502).message("Bad Gateway").protocol(Protocol.HTTP_1_1)
                        .request(new Request.Builder().url("http://127.0.0.1/").build()).build()));
        assertEquals(502, error.code);
        assertEquals("Bad Gateway", error.getMessage());
    }

    @Test
    public void withoutAContextAnErrorStillFailsWithTheDefaultText() {
        // With a null context, the business error keeps code 50000 but its message is empty rather
        // than the server's msg.
        ErrorResponseException business = errorOf(null, reply(50000, "The shop is closed", 0, null));
        assertEquals(50000, business.code);
        assertEquals("", business.getMessage());
        // Code 40009 still fails with its code, and without a context no login broadcast is sent.
        assertEquals(40009, errorOf(null, reply(40009, "", 0, null)).code);
        assertEquals(Collections.emptyList(), logins);
    }

    /**
     * Builds a successful HTTP reply whose body carries an error_response; subData may be null for
     * cases that need none.
     */
    private static Response<BaseResponse> reply(int code, String msg, int subCode, String subData) {
        BaseResponse body = new BaseResponse();
        body.errorResponse = new BaseResponse.ErrorResponse();
        body.errorResponse.code = code;
        body.errorResponse.msg = msg;
        body.errorResponse.subCode = subCode;
        body.errorResponse.subData = subData;
        return Response.success(body);
    }

    /** Runs the reply through the rx2 and the rx checker, which must agree, and returns the error. */
    private ErrorResponseException errorOf(Response<BaseResponse> response) {
        return errorOf(app, response);
    }

    /**
     * Both transformers are built fresh on each call. The casts and get(0) assume that each stream
     * ends in an ErrorResponseException, so a response that passes through would make get(0)
     * throw.
     */
    private ErrorResponseException errorOf(Context context, Response<BaseResponse> response) {
        ErrorResponseException rx2 = (ErrorResponseException) Observable.just(response)
                .compose(new ErrorCheckerTransformer<Response<BaseResponse>, BaseResponse>(context)).test().errors().get(0);
        ErrorResponseException rx1 = (ErrorResponseException) rx.Observable.just(response)
                .compose(new com.youzan.mobile.remote.rx.transformer.ErrorCheckerTransformer<Response<BaseResponse>, BaseResponse>(context))
                .test().getOnErrorEvents().get(0);
        assertEquals(rx2.code, rx1.code);
        assertEquals(rx2.getMessage(), rx1.getMessage());
        // Drains the main looper so that login broadcasts from either transformer reach the
        // receiver before the caller checks logins.
        shadowOf(getMainLooper()).idle();
        return rx2;
    }

    /**
     * Polls the condition, idling the main looper and sleeping 5 ms between checks. There is no
     * timeout, so a stream that never terminates hangs the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle after the condition holds delivers anything that was posted together with
        // the final event.
        shadowOf(getMainLooper()).idle();
    }
}
