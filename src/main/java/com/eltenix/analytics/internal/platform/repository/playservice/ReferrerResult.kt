/*
 * Sealed set of referrer states: four status objects plus Timeout and Idle, and ReferrerData,
 * which carries the same four fields as InstallReferrerResult.InstallReferrerData.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

sealed class ReferrerResult {
    object Cancelled : ReferrerResult()
    object Pending : ReferrerResult()
    object Empty : ReferrerResult()
    object Unavailable : ReferrerResult()

    data class ReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : ReferrerResult()

    object Timeout : ReferrerResult()
    object Idle : ReferrerResult()
}
