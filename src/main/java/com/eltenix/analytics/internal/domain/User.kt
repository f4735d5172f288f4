/*
 * Maps one users row to User: init reads each named column from SelectRecords and casts it to the
 * SqlValue variant its field needs.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of the users table. */
internal data class User(
    val id: Long,
    val projectId: Long,
    val level: Int,
    val sessionId: Long,
    val userId: String?,
    val previousUserId: String?,
    val lastForegroundTime: Long,
    val lastBackgroundTime: Long,
    val isDefaultUser: Boolean,
    val isResourceAggregationEnable: Boolean
) : DbModel {
    companion object {
        /**
         * level is the only column read as SqlValue.Int, and userId and previousUserId are the
         * only nullable ones, read as StringOrNull. The two flags come as Boolean variants. A
         * column holding any other variant makes its cast throw, so init builds nothing from that
         * row.
         */
        fun init(records: SelectRecords) = with(records) {
            User(
                id = (findValue("_id") as SqlValue.Long).value,
                projectId = (findValue("projectId") as SqlValue.Long).value,
                level = (findValue("level") as SqlValue.Int).value,
                sessionId = (findValue("sessionId") as SqlValue.Long).value,
                userId = (findValue("userId") as SqlValue.StringOrNull).value,
                previousUserId = (findValue("previousUserId") as SqlValue.StringOrNull).value,
                lastForegroundTime = (findValue("lastForegroundTime") as SqlValue.Long).value,
                lastBackgroundTime = (findValue("lastBackgroundTime") as SqlValue.Long).value,
                isDefaultUser = (findValue("isDefaultUser") as SqlValue.Boolean).value,
                isResourceAggregationEnable = (findValue("isResourceAggregationEnable") as SqlValue.Boolean).value
            )
        }
    }
}
