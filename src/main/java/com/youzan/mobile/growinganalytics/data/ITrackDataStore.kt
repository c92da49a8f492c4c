/*
 * Declares the storage contract for tracked events and event logs: inserts that return an Int,
 * plus clean operations by id, by cutoff time, by kind, and cleanAllData.
 */
package com.youzan.mobile.growinganalytics.data

import com.youzan.mobile.growinganalytics.entity.Event

/**
 * 数据库操作接口
 */
interface ITrackDataStore {
    /**
     * 数据库添加一条记录
     */
    fun insertEvent(event: Event?): Int

    /**
     *
     * 数据库添加一条事件日志
     */
    fun insertEventLog(event: Event?): Int

    /**
     * 清除一条记录，通过ID
     */
    fun cleanEventsById(id: Long): Int

    /**
     * 清除忽略时间之前的记录
     */
    fun cleanEventsByTime(timestamp: Long)

    /**
     * 清除事件日志数据
     */
    fun cleanEventLog()

    /**
     * 清除事件数据
     */
    fun cleanEvents()

    fun cleanAllData()
}
