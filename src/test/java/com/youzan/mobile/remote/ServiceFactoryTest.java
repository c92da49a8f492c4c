/*
 * Builds services from ApiServiceFactory and from both entries of CarmenServiceFactory and
 * OpenServiceFactory. Each call must go to its base URL plus the relative path, through the client
 * built from ZanRemote's shared builder. An interceptor answers every call with the requested URL,
 * so no network is used. The Shop interface has both RxJava 1 and RxJava 2 methods, to cover both
 * return types.
 */
package com.youzan.mobile.remote;

import static org.junit.Assert.assertEquals;

import com.youzan.mobile.remote.response.BaseResponse;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {
    interface Shop {
        @GET("shop.get")
        rx.Observable<Response<Reply>> rx1();

        @GET("shop.get")
        io.reactivex.Observable<Response<Reply>> rx2();
    }

    /**
     * The response field of the JSON answer is read into this field.
     */
    static class Reply extends BaseResponse {
        String response;
    }

    @Test
    public void factoriesCallTheirBaseUrlsThroughTheSharedClient() throws Exception {
        // Another test may have built the factories' Retrofits on the former client.
        for (Class<?> factory : new Class<?>[]{ApiServiceFactory.class, CarmenServiceFactory.class, OpenServiceFactory.class}) {
            // Every static Retrofit field is cleared, so the next create call builds a new
            // Retrofit on the builder set below.
            for (Field field : factory.getDeclaredFields()) {
                if (field.getType() == Retrofit.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The shared client answers each call itself, with the URL it was asked for.
        ZanRemote.setHttpClientBuilder(ZanRemote.getHttpClientBuilder().addInterceptor(chain ->
                new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(MediaType.get("application/json"),
                                "{\"response\":\"" + chain.request().url() + "\"}")).build()));
        // Each pair shows shop.get resolved against that factory's base URL; createOauthEntry uses
        // the OAUTH URL of the same factory.
        assertEquals(ApiServiceFactory.URL + "shop.get",
                ApiServiceFactory.createEntry(Shop.class).rx2().blockingFirst().body().response);
        assertEquals(CarmenServiceFactory.URL_CARMEN_ENTRY + "shop.get",
                CarmenServiceFactory.createEntry(Shop.class).rx1().toBlocking().first().body().response);
        assertEquals(CarmenServiceFactory.URL_CARMEN_OAUTH_ENTRY + "shop.get",
                CarmenServiceFactory.createOauthEntry(Shop.class).rx2().blockingFirst().body().response);
        assertEquals(OpenServiceFactory.URL_OPEN_ENTRY + "shop.get",
                OpenServiceFactory.createEntry(Shop.class).rx1().toBlocking().first().body().response);
        assertEquals(OpenServiceFactory.URL_OPEN_OAUTH_ENTRY + "shop.get",
                OpenServiceFactory.createOauthEntry(Shop.class).rx2().blockingFirst().body().response);
    }
}
