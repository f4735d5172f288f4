package com.eltenix.analytics.external.abtest

/**
 * Told by the A/B test module when the remote config arrives and when an experiment's group is
 * given or refused.
 */
interface DTDRemoteConfigListener {
    fun onReceived(result: DTDRemoteConfigReceiveResult)

    /**
     * applyOffer reports Success with a null error.
     */
    fun onChanged(result: DTDRemoteConfigChangeResult, error: Exception?)
}
