/*
 * Maps one sdkTools row to SdkTools by casting _id and metadata from SelectRecords.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of the sdkTools table. */
internal data class SdkTools(
    val id: Long,
    val metadata: String
) : DbModel {
    companion object {
        /**
         * metadata is cast to a non-null SqlValue.String and kept as unparsed text.
         */
        fun init(records: SelectRecords) = with(records) {
            SdkTools(
                id = (findValue("_id") as SqlValue.Long).value,
                metadata = (findValue("metadata") as SqlValue.String).value
            )
        }
    }
}
