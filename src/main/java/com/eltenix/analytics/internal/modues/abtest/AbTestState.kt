package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.RemoteConfigData
import com.eltenix.analytics.internal.domain.events.abTests.AbTest
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperimentState

/**
 * The applied remote config's version, and the experiments' states kept in the store.
 */
internal class AbTestState(private val store: ExperimentsStore) {
    /**
     * Null until a remote config is applied; then it holds that config's timestamp.
     */
    var abTestsProjectVersion: Long? = null
        private set

    fun applyRemoteConfig(configData: RemoteConfigData) {
        abTestsProjectVersion = configData.timestamp
    }

    fun applyExperiments(experiments: List<AbTest>) {
        store.experiments = experiments
    }

    /** Each experiment without a state may run until it is refused. */
    fun createExperimentState() {
        store.experiments.forEach {
            // getOrPut keeps an existing state, so a refused experiment stays refused when this
            // runs again.
            store.states.getOrPut(it.experimentId) {
                AbTestExperimentState(it.id, 0, it.experimentId, runAbility = true, involvement = null)
            }
        }
    }

    fun markAsRefused(ids: List<Long>) {
        // Ids without a state are skipped, and no state is created for them.
        ids.forEach { id ->
            store.states[id]?.let { store.states[id] = it.copy(runAbility = false) }
        }
    }
}
