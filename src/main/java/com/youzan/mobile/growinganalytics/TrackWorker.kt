/*
 * enqueue() only posts a message, so the caller never waits on the database or the network. On the
 * worker's thread each event is inserted, then a flush message follows that reads every stored row
 * and posts them in one request. Both messages run one after another on that one thread, so a
 * flush never runs alongside an insert.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.youzan.mobile.growinganalytics.data.TrackDataStore
import com.youzan.mobile.growinganalytics.entity.Event
import com.youzan.mobile.growinganalytics.enums.MsgTypeEnum
import java.io.IOException
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Stores each tracked event, then sends every stored event to the collector, on its own thread.
 * A row is deleted only once the collector has accepted it; the rest go out with a later send.
 */
internal class TrackWorker(context: Context, private val api: AnalyticsAPI) : Handler.Callback {
    private val store = TrackDataStore(context)
    /**
     * The thread is started before its looper is taken, since a thread that has not started has no
     * looper.
     */
    private val handler = Handler(HandlerThread("TrackWorker").apply { start() }.looper, this)

    fun enqueue(event: Event) {
        handler.obtainMessage(MsgTypeEnum.ENQUEUE_EVENT.what, event).sendToTarget()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MsgTypeEnum.ENQUEUE_EVENT.what -> {
                store.insertEvent(msg.obj as Event)
                handler.sendEmptyMessage(MsgTypeEnum.FLUSH_QUEUE.what)
            }
            MsgTypeEnum.FLUSH_QUEUE.what -> flush()
        }
        return true
    }

    private fun flush() {
        val events = store.queryEvents()
        // An empty store sends no request.
        if (events.isEmpty()) return
        // Each row already holds one event's JSON, so joining them builds a JSON array: rows
        // {"a":1} and {"b":2} give [{"a":1},{"b":2}].
        val body = RequestBody.create(JSON, events.values.joinToString(",", "[", "]"))
        try {
            val request = Request.Builder().url(AnalyticsAPI.serverUrl).post(body).build()
            api.okHttpClient.newCall(request).execute().use {
                if (it.isSuccessful) {
                    // Only the ids read for this request are deleted.
                    events.keys.forEach(store::cleanEventsById)
                } else {
                    // The rows stay stored and go out again with the flush that follows the next
                    // tracked event.
                    TrackLog.e("[Send] the collector answered ${it.code()}")
                }
            }
        } catch (e: IOException) {
            // A network failure keeps the rows in the same way as a refused request.
            TrackLog.printStackTrace(e)
        }
    }

    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
