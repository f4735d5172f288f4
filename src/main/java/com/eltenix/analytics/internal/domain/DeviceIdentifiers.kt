/*
 * Maps one deviceIdentifiers row to its model: init looks each column up by name in SelectRecords
 * and casts the SqlValue to the variant that column holds.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of the deviceIdentifiers table. */
internal data class DeviceIdentifiers(
    val id: Long,
    val projectId: Long,
    val deviceIdentifier: String?,
    val previousDeviceIdentifier: String?,
    val eltenixId: Long,
    val crossPlatformEltenixId: Long,
    val uuid: String?,
    val eltenixIdTimestamp: Long,
    val isValid: Boolean
) : DbModel {
    companion object {
        /**
         * Nullable columns are read as StringOrNull and the rest as Long or Boolean; a column
         * whose value is of another variant makes its cast throw, so no model is built.
         */
        fun init(records: SelectRecords) = with(records) {
            DeviceIdentifiers(
                id = (findValue("_id") as SqlValue.Long).value,
                projectId = (findValue("projectId") as SqlValue.Long).value,
                deviceIdentifier = (findValue("deviceIdentifier") as SqlValue.StringOrNull).value,
                previousDeviceIdentifier = (findValue("previousDeviceIdentifier") as SqlValue.StringOrNull).value,
                eltenixId = (findValue("eltenixId") as SqlValue.Long).value,
                crossPlatformEltenixId = (findValue("crossPlatformEltenixId") as SqlValue.Long).value,
                uuid = (findValue("uuid") as SqlValue.StringOrNull).value,
                eltenixIdTimestamp = (findValue("eltenixIdTimestamp") as SqlValue.Long).value,
                isValid = (findValue("isValid") as SqlValue.Boolean).value
            )
        }
    }
}
