/*
 * When invoked, starts the manager's logic activity, and is skipped while logic is null.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class EnterForegroundTask(private val manager: AbTestManager) : () -> Unit {
    override fun invoke() {
        manager.logic?.startActivity()
    }
}
