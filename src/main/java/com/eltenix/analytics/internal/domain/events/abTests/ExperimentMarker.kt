package com.eltenix.analytics.internal.domain.events.abTests

/** The experiment whose offer was accepted, and the group given. */
internal data class ExperimentMarker(val id: Long, val group: String)
