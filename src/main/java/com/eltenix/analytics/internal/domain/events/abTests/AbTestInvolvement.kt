/*
 * The group held in AbTestExperimentState.involvement, with its id.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal data class AbTestInvolvement(val id: Long, val group: String)
