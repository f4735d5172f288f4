/*
 * Maps one elteNixUuid row to its model by casting the _id and uuid values from SelectRecords.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of the elteNixUuid table. */
internal data class ElteNixUuid(
    val id: Long,
    val uuid: String
) : DbModel {
    companion object {
        /**
         * uuid must come as a non-null SqlValue.String, or the cast throws.
         */
        fun init(records: SelectRecords) = with(records) {
            ElteNixUuid(
                id = (findValue("_id") as SqlValue.Long).value,
                uuid = (findValue("uuid") as SqlValue.String).value
            )
        }
    }
}
