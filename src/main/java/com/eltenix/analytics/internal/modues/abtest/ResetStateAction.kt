/*
 * Resets the module by applying null user data and a null event.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class ResetStateAction(private val module: AbTestModule) : () -> Unit {

    override fun invoke() = with(module) {
        applyUserData(null)
        applyEvent(null)
    }
}
