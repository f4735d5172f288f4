package com.eltenix.analytics.external.abtest

/**
 * Passed to onReceived when the config arrives.
 */
enum class DTDRemoteConfigReceiveResult {
    /** The config came with experiments. */
    Success,

    /** The config came without experiments. */
    Empty
}
