/*
 * Maps one projects row to Project: init looks each column up by name in SelectRecords and casts
 * it to the SqlValue variant its field needs, unwrapping the value.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of the projects table. */
internal data class Project(
    val id: Long,
    val applicationKey: String,
    val activeUserId: Long,
    val trackingAvailable: Boolean,
    val applicationBundle: String?,
    val applicationVersion: String?,
    val applicationBuildVersion: String?,
    val configuration: String,
    val isReferralSent: String?,
    val savedTime: Long,
    val categoriesVersion: Long,
    val isMigrated: Boolean
) : DbModel {
    companion object {
        /**
         * Only applicationBundle, applicationVersion, applicationBuildVersion and isReferralSent
         * are read as StringOrNull. applicationKey and configuration must be non-null String, and
         * trackingAvailable and isMigrated come as Boolean variants. A column holding any other
         * variant makes its cast throw, so a model is built only from a row whose types all match.
         */
        fun init(records: SelectRecords) = with(records) {
            Project(
                id = (findValue("_id") as SqlValue.Long).value,
                applicationKey = (findValue("applicationKey") as SqlValue.String).value,
                activeUserId = (findValue("activeUserId") as SqlValue.Long).value,
                trackingAvailable = (findValue("trackingAvailable") as SqlValue.Boolean).value,
                applicationBundle = (findValue("applicationBundle") as SqlValue.StringOrNull).value,
                applicationVersion = (findValue("applicationVersion") as SqlValue.StringOrNull).value,
                applicationBuildVersion = (findValue("applicationBuildVersion") as SqlValue.StringOrNull).value,
                configuration = (findValue("configuration") as SqlValue.String).value,
                isReferralSent = (findValue("isReferralSent") as SqlValue.StringOrNull).value,
                savedTime = (findValue("savedTime") as SqlValue.Long).value,
                categoriesVersion = (findValue("categoriesVersion") as SqlValue.Long).value,
                isMigrated = (findValue("isMigrated") as SqlValue.Boolean).value
            )
        }
    }
}
