package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * The marker of the offer accepted, kept until the config is reset.
 */
internal class ExperimentMarkers {
    /**
     * Held only in memory. There is at most one marker, and a new one replaces the old.
     */
    private var marker: ExperimentMarker? = null

    fun tryLoadExperimentMarker() = marker

    fun cacheExperimentMarker(marker: ExperimentMarker) {
        this.marker = marker
    }

    fun removeExperimentMarker() {
        marker = null
    }
}
