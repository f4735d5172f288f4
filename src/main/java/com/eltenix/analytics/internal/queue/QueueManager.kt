package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK's tasks one at a time, in the order they come, on one background thread. A task
 * that throws is logged and the next one runs.
 */
internal object QueueManager {
    /**
     * A daemon thread, so pending tasks never keep the process alive.
     */
    private val incoming = Executors.newSingleThreadScheduledExecutor { Thread(it, "EltenixIncoming").apply { isDaemon = true } }

    fun runIncoming(task: () -> Unit) {
        runIncoming(0.0, task)
    }

    /**
     * Queues the task once the delay, in seconds, has passed.
     */
    fun runIncoming(delaySeconds: Double, task: () -> Unit) {
        // The delay is cut to whole milliseconds: 0.0015 s waits 1 ms. Tasks with equal delays
        // keep their call order.
        incoming.schedule({
            // Only Exception is caught here. An Error ends this task, yet later tasks still run.
            try {
                task()
            } catch (e: Exception) {
                Logger.error("A queued task failed", e)
            }
        }, (delaySeconds * 1000).toLong(), TimeUnit.MILLISECONDS)
    }
}
