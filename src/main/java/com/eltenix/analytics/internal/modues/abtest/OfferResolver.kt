/*
 * Resolves the backend's offers for a set of suitable experiments. An empty list counts as a
 * refusal: the listener gets a failure, the activation timer stops, the experiments are marked
 * refused and the module restarts. While the activation window is open, the first offer becomes an
 * ExperimentMarker that is cached and applied. After the window, a required offer is reported as a
 * timeout, and the experiments are marked processed before a restart.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.logger.Logger

internal class OfferResolver(
    private val offers: List<InvolvedExperiment>,
    private val module: AbTestModule,
    private val experiments: SuitableExperiments
) : () -> Unit {

    private fun handleOffers() {
        when {
            // Checked before the timeout, so a refusal is handled the same way whether or not the
            // window has closed.
            offers.isEmpty() -> {
                val e = Exception("[A/B-Test Module] Server refused to conduct the experiment")
                module.remoteListener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
                module.tasks.activationTask.stopTask()
                module.state.markAsRefused(experiments.ids)
                AbTestModule.restart(module)
                Logger.error("[A/B-Test Module] Suitable experiments [${experiments.ids}] marked as refused")
            }

            module.tasks.activationTask.isTimeoutValid() -> {
                // Only the first offer is used, and its id and group form the marker; any further
                // offers are ignored.
                offers.firstOrNull()?.let {
                    val marker = ExperimentMarker(it.id, it.group)
                    Logger.info("[A/B-Test Module] Offer accept experiment id:[${it.id}] group:[${it.group}]")
                    module.markers.cacheExperimentMarker(marker)
                    module.applyOffer(marker)
                }
            }

            // Late offers while offerRequired is false fall through and change nothing.
            module.offerRequired -> {
                val e = Exception(
                    "[A/B-Test Module] Offer from eltenix not received within the allotted ${module.tasks.activationTask.holdUpTime} seconds"
                )
                module.remoteListener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
                module.experimentsStore.markAsProcessed(experiments.ids)
                Logger.info("[A/B-Test Module] Suitable experiments [${experiments.ids}] marked as refused")
                AbTestModule.restart(module)
            }
        }
    }

    override fun invoke() {
        handleOffers()
    }
}
