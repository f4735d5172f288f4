/*
 * When invoked, stops the manager's logic activity, and is skipped while logic is null.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class EnterBackgroundTask(private val manager: AbTestManager) : () -> Unit {
    override fun invoke() {
        manager.logic?.stopActivity()
    }
}
