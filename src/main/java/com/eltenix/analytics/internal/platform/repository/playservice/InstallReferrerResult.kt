/*
 * Models the outcome of an install referrer lookup: a Loading state, the referrer string with its
 * instant flag and install and click times in seconds, or one of five failure objects.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

sealed class InstallReferrerResult {
    object Loading : InstallReferrerResult()
    data class InstallReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : InstallReferrerResult()

    object Unknown : InstallReferrerResult()
    object ServiceDisconnected : InstallReferrerResult()
    object FeatureNotSupported : InstallReferrerResult()
    object ServiceUnavailable : InstallReferrerResult()
    object DeveloperError : InstallReferrerResult()
}
