/*
 * Handles a remote config arriving from the backend. It notifies the listener once, updates stored
 * config and experiments when needed, and rebuilds the experiment state. It then reapplies user
 * data and, if no experiment marker is cached, events.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.RemoteConfigData

internal class ConfigReceiveAction(
    private val module: AbTestModule,
    private val configData: RemoteConfigData
) : () -> Unit {

    override fun invoke() = with(module) {
        // Empty only when the payload has no experiments and the store also holds no active ones.
        val noExperiments = configData.experiments.isEmpty() && !experimentsStore.hasActiveExperiments()
        val activeExperimentArrived = configData.experiments.any { it.isActive }
        val appliedMarker = markers.tryLoadExperimentMarker()
        // A cached marker suppresses the report entirely; a holdUpTime of 0.0 reports even when
        // the timeout check fails.
        if (appliedMarker == null && (tasks.configTask.isTimeoutValid() || tasks.configTask.holdUpTime == 0.0)) {
            tasks.configTask.stopTask()
            remoteListener?.onReceived(
                if (noExperiments)
                    DTDRemoteConfigReceiveResult.Empty
                else
                    DTDRemoteConfigReceiveResult.Success
            )
        }
        // Stopped again unconditionally, so the config timer ends even when the report branch was
        // skipped.
        tasks.configTask.stopTask()
        val projectVersion = state.abTestsProjectVersion
        // Re-apply only when the project version changed or an active experiment arrived
        if (projectVersion != null) {
            if (projectVersion != configData.timestamp || activeExperimentArrived) {
                state.applyRemoteConfig(configData)
                state.applyExperiments(configData.experiments)
            }
        } else {
            state.applyRemoteConfig(configData)
            state.applyExperiments(configData.experiments)
        }

        state.createExperimentState()
        applyUserData(null)
        // Events are reapplied only while no experiment marker is cached.
        if (markers.tryLoadExperimentMarker() == null) {
            applyEvent(null)
        }
    }
}
