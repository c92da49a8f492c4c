/*
 * Each tracked event is built by an EventBuilder, filled with the values set on this object at
 * that moment and the current network type, and passed to TrackWorker, which stores and sends it
 * off the caller's thread. One instance per application context is kept in the companion object,
 * and the server URL, debug flag and switches there are shared by all events. Setters and track()
 * may be called in any order; an event carries only what was set before its own track() call.
 */
package com.youzan.mobile.growinganalytics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import com.youzan.mobile.growinganalytics.entity.Event
import com.youzan.mobile.growinganalytics.enums.NetworkTypeEnum
import okhttp3.OkHttpClient

/**
 * Holds what later events carry (login id, shop id, mobile, app id, channel, context properties)
 * and hands each tracked event to the worker that stores and sends it.
 */
class AnalyticsAPI private constructor(private val context: Context) {
    /**
     * Null until set, and read only when an event is built, so changing one never alters events
     * already tracked.
     */
    private var loginId: String? = null
    private var shopId: String? = null
    private var mobile: String? = null
    private var appId: String? = null
    private var channel: String? = null
    private var contextProperties: Map<String, Any?> = emptyMap()
    /**
     * TrackWorker reads this on every send, so a client given to setOkHttpClient is used from the
     * next send on.
     */
    internal var okHttpClient = OkHttpClient()
    /**
     * Created with the instance, so every instance runs its own worker thread and store.
     */
    private val worker = TrackWorker(context, this)

    fun onLogin(loginId: String) {
        this.loginId = loginId
    }

    fun onLogout() {
        loginId = null
    }

    /**
     * Adds to the properties registered before; a key given again takes the new value.
     */
    fun registerContextProperties(properties: Map<String, Any>) {
        contextProperties = contextProperties + properties
    }

    fun setOkHttpClient(client: OkHttpClient) {
        okHttpClient = client
    }

    fun setMobile(mobile: String) {
        this.mobile = mobile
    }

    fun setShopId(shopId: String) {
        this.shopId = shopId
    }

    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun setChannel(channel: String) {
        this.channel = channel
    }

    fun buildEvent(eventId: String) = EventBuilder(eventId)

    private fun networkType(): NetworkTypeEnum {
        // Without ACCESS_NETWORK_STATE the connectivity service is not asked at all.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) return NetworkTypeEnum.NO_PERMISSION
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network, meaning no connection, and any type other than Wi-Fi or mobile
        // both give UNKNOWN.
        return when (manager.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkTypeEnum.WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkTypeEnum.MOBILE
            else -> NetworkTypeEnum.UNKNOWN
        }
    }

    /**
     * An event of type "custom" unless type() says otherwise; its params go over the context
     * properties.
     */
    inner class EventBuilder(private val eventId: String) {
        private var type = "custom"
        private var pageType = ""
        private var desc = ""
        private var params: Map<String, *>? = null

        fun type(type: String) = apply { this.type = type }

        fun pageType(pageType: String) = apply { this.pageType = pageType }

        fun desc(desc: String) = apply { this.desc = desc }

        fun params(params: Map<String, *>?) = apply { this.params = params }

        /**
         * Params override context properties on equal keys: context {a=1, b=2} with params {b=3}
         * gives {a=1, b=3}; null params leave the context properties as they are.
         */
        fun track() {
            worker.enqueue(Event(eventId, type, pageType, desc, contextProperties + (params ?: emptyMap<String, Any?>()),
                    loginId, shopId, mobile, appId, channel, networkType().value, System.currentTimeMillis()))
        }
    }

    companion object {
        private var instance: AnalyticsAPI? = null
        private var dataServerUrl: String? = null
        internal var debug = false
        // Automatic tracking (app start and end, fragments, page actions) is not part of this
        // library: these switches are only recorded.
        internal var autoEventEnable = true
        internal var sendPageAction = true
        internal var autoTrackFragment = true

        /**
         * Read on every send, so setDataServerUrl changes where later sends go, including events
         * stored before the change.
         */
        internal val serverUrl: String
            get() = dataServerUrl ?: AnalyticsConfig.ANALYTICS_SERVER_ADDRESS

        /**
         * The application's one instance.
         */
        @Synchronized
        fun get(context: Context): AnalyticsAPI {
            val app = context.applicationContext
            // An instance made for a different application context is replaced, not reused.
            instance?.let { if (it.context == app) return it }
            return AnalyticsAPI(app).also { instance = it }
        }

        fun setDataServerUrl(url: String) {
            dataServerUrl = url
        }

        fun setDebug(debug: Boolean) {
            this.debug = debug
        }

        fun setAutoEventEnable(enable: Boolean) {
            autoEventEnable = enable
        }

        fun setSendPageAction(send: Boolean) {
            sendPageAction = send
        }

        fun setAutoTrackFragment(enable: Boolean) {
            autoTrackFragment = enable
        }
    }
}
