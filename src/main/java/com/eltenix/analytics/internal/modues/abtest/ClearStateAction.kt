/*
 * Reapplies the module with null user data, then a null event.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class ClearStateAction(private val module: AbTestModule) : () -> Unit {
    override fun invoke() = with(module) {
        applyUserData(null)
        applyEvent(null)
    }
}
