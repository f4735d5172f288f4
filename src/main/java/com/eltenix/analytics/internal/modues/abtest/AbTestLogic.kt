package com.eltenix.analytics.internal.modues.abtest

/**
 * The A/B test work that AbTestManager hands on once it is attached.
 */
internal interface AbTestLogic {
    fun resetConfig()

    fun getConfig(): Map<String, Any>

    fun startActivity()

    fun stopActivity()

    fun applyConfig()
}
