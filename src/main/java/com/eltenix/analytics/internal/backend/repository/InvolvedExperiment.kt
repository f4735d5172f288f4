package com.eltenix.analytics.internal.backend.repository

/** An offer of the backend: the experiment and the group the user is given. */
internal data class InvolvedExperiment(val id: Long, val group: String)
