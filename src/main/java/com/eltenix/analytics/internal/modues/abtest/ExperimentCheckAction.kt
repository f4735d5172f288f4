/*
 * Checks the stored suitable experiments and does nothing when there are none. While the
 * activation timeout is valid, it asks the backend for offers. After that, if an offer was
 * required, it reports a failure, marks the experiments processed and restarts the module;
 * otherwise nothing happens.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger

internal class ExperimentCheckAction(private val module: AbTestModule) : () -> Unit {

    private fun checkExperiments() {
        val experiments = module.experimentsStore.getSuitableExperiments()
        when {
            experiments.isEmpty() -> return

            module.tasks.activationTask.isTimeoutValid() -> {
                module.backend.receiveAbBackendOffers()
            }

            // Reached only once the activation timeout is no longer valid.
            module.offerRequired -> {
                val e = Exception(
                    "[A/B-Test Module] Offer from eltenix not received within the allotted ${module.tasks.activationTask.holdUpTime} seconds"
                )
                module.remoteListener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
                module.experimentsStore.markAsProcessed(experiments)
                Logger.info("[A/B-Test Module] Suitable experiments [$experiments] marked as refused")
                AbTestModule.restart(module)
            }
        }
    }

    override fun invoke() {
        checkExperiments()
    }


}
