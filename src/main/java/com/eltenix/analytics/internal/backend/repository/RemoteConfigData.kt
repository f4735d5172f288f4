package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.domain.events.abTests.AbTest

/** The remote config: its version timestamp and its experiments. */
internal data class RemoteConfigData(val timestamp: Long, val experiments: List<AbTest>)
