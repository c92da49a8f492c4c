// Example of the remote library's rx2 RemoteTransformer: a gateway error reply, a token-invalid
// reply and a good reply go through it, and a BaseSubscriber prints what it gets.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youzan.mobile.remote.response.BaseResponse;
import com.youzan.mobile.remote.response.ErrorResponseException;
import com.youzan.mobile.remote.rx2.subscriber.BaseSubscriber;
import com.youzan.mobile.remote.rx2.transformer.ErrorCheckerTransformer;
import com.youzan.mobile.remote.rx2.transformer.RemoteTransformer;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RemoteExample {
    static class ShopResponse extends BaseResponse {
        JsonObject response;
    }

    @Test
    public void run() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast " + intent.getAction() + " "
                        + intent.getStringExtra(ErrorCheckerTransformer.EXTRA_MESSAGE));
            }
        }, new IntentFilter(ErrorCheckerTransformer.INTENT_ACTION_LOGIN));
        String[] replies = {
                "{\"error_response\":{\"code\":50000,\"msg\":\"The shop is closed\"}}",
                "{\"error_response\":{\"code\":40010,\"msg\":\"invalid token\",\"sub_code\":10000}}",
                "{\"response\":{\"shop_id\":42,\"name\":\"Corner shop\"}}"};
        for (String reply : replies) {
            System.out.println("reply " + reply);
            AtomicBoolean done = new AtomicBoolean();
            // Each reply is parsed here and wrapped with Retrofit's Response.success, which gives
            // a 200 response holding that body, unlike a Retrofit call, which reads the reply from
            // the network.
            Observable.just(Response.success(gson.fromJson(reply, ShopResponse.class)))
                    .compose(new RemoteTransformer<ShopResponse>(app))
                    .subscribe(new BaseSubscriber<ShopResponse>(app) {
                        @Override
                        public void onNext(ShopResponse body) {
                            System.out.println("next " + body.response);
                        }

                        @Override
                        public void onError(ErrorResponseException e) {
                            System.out.println("error " + e.getClass().getSimpleName() + " " + e.code + " " + e.getMessage());
                            done.set(true);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            done.set(true);
                        }
                    });
            while (!done.get()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
