/*
 * Exposes the tracked events table through a ContentProvider backed by TrackDataDBHelper. onCreate
 * must run first, because it registers the path codes on the shared matcher and creates the
 * helper. Of the registered paths, only the events one reaches the database in insert, delete and
 * query, and every other path falls through to each method's default result. A database exception
 * in any of those methods clears isDBWritable, and after that all three stop touching the database
 * for the life of this instance.
 */
package com.youzan.mobile.growinganalytics.data

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import com.youzan.mobile.growinganalytics.TrackLog

class TrackDataContentProvider : ContentProvider() {
    private var contentResolver: ContentResolver? = null
    /**
     * Starts true and is only ever set to false, never back, so one failed insert, delete or query
     * turns every later one into a no-op.
     */
    private var isDBWritable = true
    /**
     * Assigned only when onCreate has a context. An access before that throws inside the inner try
     * blocks, and that counts as a database failure.
     */
    private lateinit var dbHelper: TrackDataDBHelper

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        var deleted = 0
        if (!isDBWritable) {
            return deleted
        }
        try {
            // The outer try only logs its failures. Only an exception from the database call in
            // the inner try clears isDBWritable.
            val code = uriMatcher.match(uri)
            if (code == EVENTS) {
                try {
                    // The caller's selection is passed straight through, so a null selection
                    // removes every row of the events table.
                    deleted = dbHelper.writableDatabase.delete(DBParams.C_EVENT, selection, selectionArgs)
                } catch (ex: Exception) {
                    TrackLog.e("[DB] delete data exception ${ex.message}")
                    TrackLog.printStackTrace(ex)
                    isDBWritable = false
                }
            }
        } catch (e: Exception) {
            TrackLog.e("[DB] delete data exception ${e.message}")
            TrackLog.printStackTrace(e)
        }
        return deleted
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        // No URI supports updates, and every call reports zero changed rows.
        return FLAG_UPDATE_ZERO_COLUMN
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var uriReturn: Uri? = uri
        // A rejected call returns the given URI unchanged rather than null. A stored row instead
        // returns it with the id appended, so .../events becomes .../events/42.
        if (!isDBWritable || values == null || values.size() == 0) {
            return uriReturn
        }
        try {
            val code = uriMatcher.match(uri)
            // Both keys are required because the table declares data and created_at NOT NULL.
            if (code == EVENTS && values.containsKey(DBParams.COLUMN_DATA) && values.containsKey(DBParams.COLUMN_CREATED_AT)) {
                val rowId: Long
                try {
                    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
                    // In that case -1 is appended and isDBWritable stays true.
                    rowId = dbHelper.writableDatabase.insert(DBParams.C_EVENT, DBParams.COLUMN_ID, values)
                    TrackLog.d("[DB] insert a event")
                    uriReturn = ContentUris.withAppendedId(uri, rowId)
                } catch (e: Exception) {
                    isDBWritable = false
                    TrackLog.printStackTrace(e)
                    return uriReturn
                }

            }
        } catch (e: Exception) {
            TrackLog.printStackTrace(e)
        }
        return uriReturn
    }

    override fun onCreate(): Boolean {
        TrackLog.d("TrackDataContentProvider onCreate")
        val context = context
        if (context != null) {
            val packageName = context.applicationContext.packageName
            val authority = "$packageName.TrackDataContentProvider"
            // 给每个URI定义一个整数标识符
            uriMatcher.addURI(authority, DBParams.C_EVENT, EVENTS)
            uriMatcher.addURI(authority, DBParams.C_APP_START, APP_START)
            uriMatcher.addURI(authority, DBParams.C_APP_START_TIME, APP_START_TIME)
            uriMatcher.addURI(authority, DBParams.C_APP_END_STATE, APP_END_STATE)
            uriMatcher.addURI(authority, DBParams.C_APP_END_DATA, APP_END_DATA)
            uriMatcher.addURI(authority, DBParams.C_APP_PAUSED_TIME, APP_PAUSED_TIME)
            uriMatcher.addURI(authority, DBParams.C_SESSION_INTERVAL_TIME, SESSION_INTERVAL_TIME)
            uriMatcher.addURI(authority, DBParams.C_LOGIN_ID, LOGIN_ID)
            uriMatcher.addURI(authority, DBParams.C_SHOP_ID, SHOP_ID)
            uriMatcher.addURI(authority, DBParams.C_EVENT_LOG, EVENT_LOG)
            contentResolver = context.contentResolver
            dbHelper = TrackDataDBHelper(context)
        }
        // Returns true even without a context, which leaves dbHelper unset.
        return true
    }

    /**
     * The cursor is handed to the caller, who must close it.
     */
    @SuppressLint("Recycle")
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        if (!isDBWritable) {
            return null
        }
        var cursor: Cursor? = null
        try {
            val code = uriMatcher.match(uri)
            if (code == EVENTS) {
                try {
                    cursor = dbHelper.readableDatabase.query(DBParams.C_EVENT, projection, selection, selectionArgs,
                            null, null, sortOrder)
                } catch (e: Exception) {
                    isDBWritable = false
                    TrackLog.printStackTrace(e)
                }
            }
        } catch (ex: Exception) {
            TrackLog.printStackTrace(ex)
        }
        return cursor
    }

    override fun getType(uri: Uri): String? {
        return null
    }


    companion object {
        // 用来标识不同的URI
        private const val EVENTS = 1
        private const val APP_START = 2
        private const val APP_START_TIME = 3
        private const val APP_END_STATE = 4
        private const val APP_END_DATA = 5
        private const val APP_PAUSED_TIME = 6
        private const val SESSION_INTERVAL_TIME = 7
        private const val LOGIN_ID = 8
        private const val SHOP_ID = 9
        private const val EVENT_LOG = 10
        // 没有字段被更新
        private const val FLAG_UPDATE_ZERO_COLUMN = 0

        // 创建和初始化URI匹配器
        private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    }
}
