/*
 * Builds the content URIs for the tracking provider from a package name, and holds the table,
 * column, path, database name, version and error-code constants that TrackDataContentProvider and
 * TrackDataDBHelper share. getInstance creates one instance lazily. Each URI it holds uses the
 * authority "<packageName>.TrackDataContentProvider", which the provider registers in its own
 * onCreate.
 */
package com.youzan.mobile.growinganalytics.data

import android.net.Uri

/**
 * The constructor is private, so instances come only from getInstance, and every URI field is
 * computed once here from the given package name.
 */
class DBParams private constructor(packageName: String) {
    /**
     * 跟踪数据uri
     */
    internal val eventUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_EVENT")

    /**
     * APP启动Uri
     */
    val appStartUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_APP_START")

    /**
     * APP启动时间戳Uri
     */
    internal val appStartTimeUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_APP_START_TIME")

    /**
     * APP退到后台时间戳Uri
     */
    internal val appPausedUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_APP_PAUSED_TIME")

    /**
     * APP结束状态Uri
     */
    internal val appEndStateUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_APP_END_STATE")

    /**
     * APP结束数据Uri
     */
    internal val appEndDataUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_APP_END_DATA")

    /**
     * APP会话区间时间Uri
     */
    val sessionTimeUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_SESSION_INTERVAL_TIME")

    /**
     * APP登录id的Uri
     */
    internal val loginIdUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_LOGIN_ID")

    /**
     * 店铺id的Uri
     */
    private val shopIdUri: Uri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_SHOP_ID")


    companion object {
        /**
         * 表名
         */
        const val TABLE_EVENTS = "events"
        // Each C_ value is the last path segment of a URI and the key the provider's matcher
        // registers. C_EVENT also names the events table and has the same value as TABLE_EVENTS.
        const val C_EVENT = "events"
        const val C_APP_START = "app_start"
        const val C_APP_START_TIME = "app_start_time"
        const val C_APP_PAUSED_TIME = "app_paused_time"
        const val C_APP_END_STATE = "app_end_state"
        const val C_APP_END_DATA = "app_end_data"
        const val C_SESSION_INTERVAL_TIME = "app_session_interval_time"
        const val C_LOGIN_ID = "app_login_id"
        const val C_SHOP_ID = "app_shop_id"
        const val C_EVENT_LOG = "event_log"

        /**
         * 数据库名
         */
        const val DB_NAME = "zan_analytics_db"

        /**
         * 内存不足错误码
         */
        const val DB_OUT_OF_MEMORY_ERROR = -2

        /**
         * 数据库更新错误码
         */
        const val DB_UPDATE_ERROR = -1

        /**
         * 数据库字段
         */
        const val COLUMN_ID = "_id"
        const val COLUMN_DATA = "data"
        const val COLUMN_CREATED_AT = "created_at"

        /**
         * 数据库版本号
         */
        const val DB_VERSION = 5

        private var instance: DBParams? = null

        // Synchronized so that two threads cannot both create an instance. The first call's
        // packageName is kept, and later calls with a different name still get URIs built for the
        // first one.
        @Synchronized
        fun getInstance(packageName: String): DBParams {
            if (instance == null) {
                instance = DBParams(packageName)
            }
            return instance!!
        }
    }


}
