package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.BackendUserData
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.abTests.AbTest
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperimentState

/**
 * The experiments of the remote config, their states by experiment id, and what their conditions
 * are checked against: the user data and the last event.
 */
internal class ExperimentsStore {
    var experiments: List<AbTest> = emptyList()
    /**
     * Keyed by experimentId, not by id.
     */
    val states = mutableMapOf<Long, AbTestExperimentState>()
    var userData: BackendUserData? = null
    var event: Event? = null
    /**
     * Ids are only ever added, so an experiment is offered at most once per store.
     */
    private val processed = mutableSetOf<Long>()

    fun hasActiveExperiments() = experiments.any { it.isActive }

    /**
     * Ids of the active, runnable and unprocessed experiments whose conditions are met.
     */
    fun getSuitableExperiments(): List<Long> {
        // An empty condition map always matches. A missing state excludes the experiment.
        return experiments.filter {
            it.isActive &&
                states[it.experimentId]?.runAbility == true &&
                it.experimentId !in processed &&
                it.conditions.all { (name, value) -> currentValue(name) == value }
        }.map { it.experimentId }
    }

    fun markAsProcessed(ids: List<Long>) {
        processed.addAll(ids)
    }

    /** The event's code for "event", else the user data's property of that name, as text. */
    private fun currentValue(name: String): String? {
        if (name == "event") return event?.code
        val data = userData ?: return null
        // Only fields declared in the class itself are found. An unknown name gives null, which
        // fails the condition unless the value is null.
        val property = data.javaClass.declaredFields.find { it.name == name } ?: return null
        // Declared fields may be private, and get would throw without this.
        property.isAccessible = true
        return property.get(data)?.toString()
    }
}
