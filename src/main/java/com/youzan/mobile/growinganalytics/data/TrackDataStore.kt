/*
 * Every read and write goes through a content resolver to the events URI that DBParams builds from
 * the package name. Each row keeps one Event serialized by a default Gson, so its JSON uses the
 * Kotlin property names as they are, plus the creation time in its own column. TrackWorker inserts
 * rows, reads them all with queryEvents and deletes the sent ones by id.
 */
package com.youzan.mobile.growinganalytics.data

import android.content.ContentValues
import android.content.Context
import com.google.gson.Gson
import com.youzan.mobile.growinganalytics.data.DBParams.Companion.COLUMN_CREATED_AT
import com.youzan.mobile.growinganalytics.data.DBParams.Companion.COLUMN_DATA
import com.youzan.mobile.growinganalytics.data.DBParams.Companion.COLUMN_ID
import com.youzan.mobile.growinganalytics.entity.Event

/**
 * Stores events through TrackDataContentProvider: one row of the events table each, as JSON.
 */
internal class TrackDataStore(context: Context) : ITrackDataStore {
    private val resolver = context.contentResolver
    private val eventUri = DBParams.getInstance(context.packageName).eventUri
    private val gson = Gson()

    override fun insertEvent(event: Event?): Int {
        if (event == null) return DBParams.DB_UPDATE_ERROR
        val values = ContentValues()
        values.put(COLUMN_DATA, gson.toJson(event))
        // Kept apart from the JSON so cleanEventsByTime can select rows by time.
        values.put(COLUMN_CREATED_AT, event.createdAt)
        return if (resolver.insert(eventUri, values) == eventUri) DBParams.DB_UPDATE_ERROR else 1
    }

    /**
     * The event log has no table behind it (see DBParams), so nothing is stored.
     */
    override fun insertEventLog(event: Event?): Int = 0

    /**
     * The id goes in as a bound argument; the number of deleted rows is returned.
     */
    override fun cleanEventsById(id: Long): Int = resolver.delete(eventUri, "$COLUMN_ID = ?", arrayOf(id.toString()))

    override fun cleanEventsByTime(timestamp: Long) {
        // Strictly earlier rows only: a row created exactly at timestamp is kept.
        resolver.delete(eventUri, "$COLUMN_CREATED_AT < ?", arrayOf(timestamp.toString()))
    }

    override fun cleanEventLog() {}

    override fun cleanEvents() {
        // No selection deletes every row.
        resolver.delete(eventUri, null, null)
    }

    override fun cleanAllData() {
        cleanEvents()
        cleanEventLog()
    }

    /**
     * The stored events' JSON by row id, oldest first.
     */
    fun queryEvents(): Map<Long, String> {
        val events = LinkedHashMap<Long, String>()
        // Sorted by id ascending and kept in that order by the LinkedHashMap; a null cursor gives
        // an empty map, and use closes the cursor.
        resolver.query(eventUri, arrayOf(COLUMN_ID, COLUMN_DATA), null, null, COLUMN_ID)?.use {
            while (it.moveToNext()) events[it.getLong(0)] = it.getString(1)
        }
        return events
    }
}
