/*
 * Told when the app enters the background or the foreground.
 */
package com.eltenix.analytics.internal.lifecycle

internal interface ILifecycle {
    fun onEnterBackground()

    fun onEnterForeground()
}
