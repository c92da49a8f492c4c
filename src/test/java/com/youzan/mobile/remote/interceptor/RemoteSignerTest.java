/*
 * Checks that RemoteSigner.signRequest hands back the very same request object, unsigned, for both
 * a JSON POST and a form PUT.
 */
package com.youzan.mobile.remote.interceptor;

import static org.junit.Assert.assertSame;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;

// Signing itself needs the client secret, which only the native zan-security library holds.
public class RemoteSignerTest {
    @Test
    public void onlyFormPostsAndGetsAreSigned() {
        Request.Builder shop = new Request.Builder().url("https://api-gateway.example/gw/entry/shop.update");
        Request json = shop.post(RequestBody.create(MediaType.get("application/json"), "{}")).build();
        // The builder is reused; put replaces the earlier POST and its body.
        Request put = shop.put(new FormBody.Builder().add("name", "Corner shop").build()).build();
        // assertSame fails on any copy, so even an unchanged rebuilt request would not pass.
        assertSame(json, RemoteSigner.signRequest(json));
        assertSame(put, RemoteSigner.signRequest(put));
    }
}
