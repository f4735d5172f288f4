package com.eltenix.analytics.internal.backend.repository

/** A remote config value that an experiment gives to the users of one group. */
internal data class Parameter(val group: String, val name: String, val value: Any)
