/*
 * Handles setTrackEnvironment by choosing the analytics data server and the OkHttp client used to
 * reach it from the boolean debug argument. True selects the QA address with an explicit host name
 * check; false, null or a missing argument selects the production address from AnalyticsConfig.
 * Both clients use a 10 second connect and 20 second write timeout, and the call always ends in
 * success.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context
import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.growinganalytics.AnalyticsConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSession
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier

class INTrackEnvironmentHandler(context: Context) : INBaseMethodHandler(context) {

    override val methodName: String
        get() = "setTrackEnvironment"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val debug = call.argument<Boolean>(ARGUMENT_KEY_ENVIRONMENT)
        // Only an explicit true reaches this branch; each call sets both the client and the server
        // URL again, client first.
        if (debug != null && debug != false) {
            // QA environment: the host name is verified as OkHttp does by default
            AnalyticsAPI.get(context)
                .setOkHttpClient(OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .hostnameVerifier { hostname, session -> verifyHostname(hostname, session) }
                    .build()
                )
            AnalyticsAPI.setDataServerUrl(ANALYTICS_QA_SERVER_ADDRESS)
        } else {
            AnalyticsAPI.get(context)
                .setOkHttpClient(OkHttpClient.Builder()
                   .connectTimeout(10L, TimeUnit.SECONDS)
                   .writeTimeout(20L, TimeUnit.SECONDS)
                   .build()
                )
            AnalyticsAPI.setDataServerUrl(AnalyticsConfig.ANALYTICS_SERVER_ADDRESS)
        }
        result.voidSuccess()
    }

    companion object {
        const val ARGUMENT_KEY_ENVIRONMENT = "debug"
        /**
         * Read from the system property on every access, falling back to a built-in address when
         * the property is unset.
         */
        val ANALYTICS_QA_SERVER_ADDRESS: String
            get() = System.getProperty("analytics.qa.server.address", "https://track-collect.qa.example/v3/js/log")
    }

    /**
     * Delegates to OkHostnameVerifier, which checks the name against the peer certificate of the
     * session.
     */
    private fun verifyHostname(hostname: String, session: SSLSession) : Boolean {
       return OkHostnameVerifier.INSTANCE.verify(hostname, session)
    }
}
