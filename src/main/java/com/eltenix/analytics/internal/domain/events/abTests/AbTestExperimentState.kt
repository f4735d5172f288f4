package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.DbModel

/**
 * Whether an experiment may still run for the user, and the group the user was given in it.
 */
internal data class AbTestExperimentState(
    val id: Long,
    val userId: Long,
    val experimentId: Long,
    val runAbility: Boolean,
    val involvement: AbTestInvolvement?
) : DbModel
