package com.youzan.mobile.remote;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.youzan.mobile.remote.interceptor.SignInterceptor;
import com.youzan.mobile.security.ZanSecurity;

import okhttp3.OkHttpClient;

public class ZanRemote {

    private static OkHttpClient httpClient;

    /**
     * Get default http client, with sign interceptor.
     *
     * 如果已经修改了http client, 即为修改后的实例, 否则为默认实例。
     *
     * @return OkHttpClient 实例
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = getHttpClientBuilder().build();
        }
        return httpClient;
    }

    /**
     * 获取带签名的 Http Client Builder。
     *
     * 如果已经创建了 http client，则基于该实例创建 Builder。
     *
     * @return OkHttpClient.Builder 实例
     */
    public static synchronized OkHttpClient.Builder getHttpClientBuilder() {
        // Once a client exists, the builder starts from that client's settings. So a client set
        // through setHttpClientBuilder is kept, and SignInterceptor is not added a second time.
        if (httpClient == null) {
            return new OkHttpClient.Builder()
                    .addNetworkInterceptor(new SignInterceptor());
        } else {
            return httpClient.newBuilder();
        }
    }

    /**
     * 使用自定义的 Builder 创建 OkHttpClient 实例。
     *
     * @param builder 自定义的 OkHttpClient.Builder
     */
    public static synchronized void setHttpClientBuilder(OkHttpClient.Builder builder) {
        // This replaces the shared client, and later getHttpClient calls return it. The builder
        // must carry its own SignInterceptor if requests still need signing.
        httpClient = builder.build();
    }

    /**
     * 初始化安全组件，传入application的context
     *
     * @param applicationContext application 的 context，否则有内存泄漏的风险
     * @param icon                应用 icon
     * @return 安全组件的 ComponentInstaller
     */
    public static ZanSecurity.ComponentInstaller init(Context applicationContext, @DrawableRes int icon) {
        return ZanSecurity.installApp(applicationContext, icon);
    }
}
