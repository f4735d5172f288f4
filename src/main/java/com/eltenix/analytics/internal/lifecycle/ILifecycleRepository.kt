/*
 * Takes listeners to be told of foreground and background changes.
 */
package com.eltenix.analytics.internal.lifecycle

internal interface ILifecycleRepository {
    fun addLifeCycleListener(listener: ILifecycle)
}
