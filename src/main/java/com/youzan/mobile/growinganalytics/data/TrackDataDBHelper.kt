/*
 * Opens the analytics SQLite database through Anko's ManagedSQLiteOpenHelper and defines its
 * single events table: an autoincrement id, non-null data text and a non-null created_at integer.
 */
package com.youzan.mobile.growinganalytics.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.youzan.mobile.growinganalytics.TrackLog
import com.youzan.mobile.growinganalytics.data.DBParams.Companion.COLUMN_CREATED_AT
import com.youzan.mobile.growinganalytics.data.DBParams.Companion.COLUMN_DATA
import com.youzan.mobile.growinganalytics.data.DBParams.Companion.COLUMN_ID
import com.youzan.mobile.growinganalytics.data.DBParams.Companion.C_EVENT
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

/**
 * 用来操作数据库
 */
class TrackDataDBHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, DBParams.DB_NAME, null, DBParams.DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase?) {
        db?.run {
            TrackLog.d("[DBHelper] create table $C_EVENT")
            // ifNotExists is true, so calling this again, as onUpgrade does, creates nothing when
            // the table is already there.
            createTable(C_EVENT, true,
                    COLUMN_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                    COLUMN_DATA to TEXT + NOT_NULL,
                    COLUMN_CREATED_AT to INTEGER + NOT_NULL)
        }
    }

    /**
     * Raising DB_VERSION drops the events table, which discards every stored event that has not
     * been sent, and creates it again.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // oldVersion and newVersion are not read, so any version change, such as 4 to 5, takes the
        // same drop-and-recreate path. A null database is ignored.
        db?.run {
            TrackLog.d("[DBHelper] upgrade table $C_EVENT")
            dropTable(C_EVENT, true)
            onCreate(this)
        }
    }
}
