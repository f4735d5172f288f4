package com.eltenix.analytics.external.abtest

/**
 * Passed to DTDRemoteConfigListener.onChanged together with any error.
 */
enum class DTDRemoteConfigChangeResult {
    /** An experiment's group was given; applyConfig brings in its values. */
    Success,

    /** No experiment's group was given. */
    Failure
}
