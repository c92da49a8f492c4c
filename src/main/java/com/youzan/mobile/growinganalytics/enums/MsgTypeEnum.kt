/*
 * Pairs each message kind with a readable name and a distinct integer code; the codes run from 161
 * to 168, with 166 and 167 unused.
 */
package com.youzan.mobile.growinganalytics.enums

internal enum class MsgTypeEnum constructor(val typeName: String, val what: Int) {
    ENQUEUE_EVENT("ENQUEUE_EVENT", 161),
    FLUSH_QUEUE("FLUSH_QUEUE", 162),
    KILL_WORKER("KILL_WORKER", 163),
    NETWORK_STATE_CHANGE("NETWORK_STATE_CHANGE", 164),
    FLUSH_QUEUE_CLEAR_USER("FLUSH_QUEUE_CLEAR_USER", 165),
    SEND_EVENT_IMMEDIATELY("SEND_EVENT_IMMEDIATELY", 168);
}
