package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.DbModel

/** A row of the abTestProject table. */
internal data class AbTestProject(
    val id: Long,
    val projectId: Long,
    val version: Long,
    val userProperties: UserProperties?
) : DbModel
