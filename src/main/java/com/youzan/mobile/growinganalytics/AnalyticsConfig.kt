/*
 * Looks up the system property analytics.server.address on every read and falls back to a fixed
 * collector address.
 */
package com.youzan.mobile.growinganalytics

object AnalyticsConfig {
    /**
     * The production collector, which events go to unless setDataServerUrl names another.
     */
    val ANALYTICS_SERVER_ADDRESS: String
        get() = System.getProperty("analytics.server.address", "https://track-collect.example/v3/js/log")
}
