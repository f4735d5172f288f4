package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.domain.DbModel

/** A row of the reports table, with the packages parsed from its packagesJson. */
internal data class Report(
    val id: Long,
    val userId: Long,
    val packagesJson: String?,
    val packages: List<ReportPackage>,
    val uuid: String
) : DbModel
