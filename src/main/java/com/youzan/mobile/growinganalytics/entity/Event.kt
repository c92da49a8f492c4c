package com.youzan.mobile.growinganalytics.entity

/**
 * One tracked event with what was set when it was tracked; stored and sent as JSON.
 */
class Event(
    val eventId: String,
    val type: String,
    val pageType: String,
    val desc: String,
    val params: Map<String, Any?>,
    val loginId: String?,
    val shopId: String?,
    val mobile: String?,
    val appId: String?,
    val channel: String?,
    val network: String,
    val createdAt: Long
)
