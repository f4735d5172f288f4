package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository

/**
 * The A/B test calls the app makes; attach joins the logic to the app's lifecycle.
 */
internal interface AbTestEntry {
    fun attach(abTestLogic: AbTestLogic, repository: ILifecycleRepository)

    fun resetConfig()

    fun getConfig(): Map<String, Any>

    fun startActivity()

    fun stopActivity()

    fun applyConfig()
}
