package com.eltenix.analytics.internal.domain.events.reports

/** One package of a report: the events and the app and SDK they were sent from. */
internal data class ReportPackage(
    val language: String,
    val appVersion: String?,
    val appBuildVersion: String?,
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val bundle: String?,
    val engine: String,
    val installationSource: String,
    val events: List<String>?
)
