/*
 * Registers its activity callbacks on the Application when built and counts started activities. It
 * tells every added listener when that count goes from 0 to 1 or from 1 to 0. Only start and stop
 * are handled; the other callbacks do nothing.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the application's activities: the app enters the foreground when its first activity
 * starts, and the background when its last started activity stops.
 */
internal class LifecycleRepository(application: Application) :
    ILifecycleRepository, Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write, so adding a listener while a callback iterates does not throw
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<ILifecycle>()
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun addLifeCycleListener(listener: ILifecycle) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        // If two activities start and one stops, the count stays at 1, so no background is
        // reported until the second one stops.
        startedActivities++
        if (startedActivities == 1) {
            listeners.forEach { it.onEnterForeground() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        if (startedActivities == 0) {
            listeners.forEach { it.onEnterBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
