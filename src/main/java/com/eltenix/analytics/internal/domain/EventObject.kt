/*
 * Maps one events row to EventObject by reading each named column from SelectRecords and casting
 * it to the expected SqlValue variant.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of the events table. */
internal data class EventObject(
    val id: Long,
    val userId: Long,
    val code: String,
    val eventJson: String
) : DbModel {
    companion object {
        /**
         * Every column is cast to a non-null variant, so a mismatched value makes init throw;
         * eventJson stays unparsed text.
         */
        fun init(records: SelectRecords) = with(records) {
            EventObject(
                id = (findValue("_id") as SqlValue.Long).value,
                userId = (findValue("userId") as SqlValue.Long).value,
                code = (findValue("code") as SqlValue.String).value,
                eventJson = (findValue("eventJson") as SqlValue.String).value
            )
        }
    }
}
