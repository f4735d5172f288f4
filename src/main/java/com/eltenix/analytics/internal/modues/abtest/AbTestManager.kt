/*
 * Sits in front of the A/B-test logic and does nothing useful until attach supplies an
 * AbTestLogic. resetConfig, applyConfig, startActivity, stopActivity and the lifecycle callbacks
 * are all handed to QueueManager.runIncoming rather than run inline. getConfig alone reads the
 * logic directly on the caller's side.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class AbTestManager : AbTestEntry {
    val lifecycleListener = LifecycleListener()

    var logic: AbTestLogic? = null

    /**
     * Must run before the other calls do anything, since each of them reads logic and falls back
     * when it is null.
     */
    override fun attach(
        abTestLogic: AbTestLogic,
        repository: ILifecycleRepository,
    ) {
        logic = abTestLogic

        repository.addLifeCycleListener(lifecycleListener)
    }

    override fun resetConfig() {
        QueueManager.runIncoming {
            logic?.resetConfig() ?: logNotInitialized("resetConfig")
        }
    }

    /**
     * Not queued: returns the current config at once, or an empty map before attach.
     */
    override fun getConfig(): Map<String, Any> {
        return logic?.getConfig() ?: emptyMap()
    }

    /**
     * Unlike resetConfig and applyConfig, a missing logic here is skipped without logging.
     */
    override fun startActivity() {
        QueueManager.runIncoming {
            logic?.startActivity()
        }
    }

    override fun stopActivity() {
        QueueManager.runIncoming {
            logic?.stopActivity()
        }
    }

    override fun applyConfig() {
        QueueManager.runIncoming {
            logic?.applyConfig() ?: logNotInitialized("applyConfig")
        }
    }

    fun logNotInitialized(methodName: String) {
        Logger.error("In the $methodName method error has occurred: The SDK is not initialized yet!", null)
    }

    /**
     * Inner class so the enter-background and enter-foreground tasks receive the owning manager
     * through this@AbTestManager.
     */
    inner class LifecycleListener : ILifecycle {

        override fun onEnterBackground() {
            QueueManager.runIncoming(EnterBackgroundTask(this@AbTestManager))
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming(EnterForegroundTask(this@AbTestManager))
        }
    }
}
