package com.eltenix.analytics.internal.modues.abtest

/**
 * The config wait and the group wait; both count time only while the app is in the foreground.
 */
internal class AbTestTasks(configWait: Double, groupWait: Double) {
    val configTask = HoldUpTask(configWait)
    val activationTask = HoldUpTask(groupWait)

    fun resume() {
        configTask.resume()
        activationTask.resume()
    }

    fun pause() {
        configTask.pause()
        activationTask.pause()
    }
}

/**
 * A wait of holdUpTime seconds of foreground time, from startTask until stopTask.
 */
internal class HoldUpTask(val holdUpTime: Double) {
    /**
     * countedMillis is foreground time up to the last pause; countingSince is where the current
     * foreground stretch began.
     */
    private var running = false
    private var foreground = false
    private var countedMillis = 0L
    private var countingSince = 0L

    /**
     * The count restarts at zero. A task started in the background counts nothing until resume.
     */
    fun startTask() {
        running = true
        countedMillis = 0
        countingSince = now()
    }

    fun stopTask() {
        running = false
    }

    fun resume() {
        // A repeated resume must not move countingSince, or foreground time would be lost.
        if (!foreground) {
            foreground = true
            countingSince = now()
        }
    }

    fun pause() {
        if (foreground) {
            countedMillis += now() - countingSince
            foreground = false
        }
    }

    fun isTimeoutValid(): Boolean {
        // Example: 3000 ms counted plus 1500 ms into this stretch, with holdUpTime 5.0, gives 4500
        // < 5000, so it is still valid.
        val elapsed = countedMillis + if (foreground) now() - countingSince else 0
        return running && elapsed < holdUpTime * 1000
    }

    /**
     * nanoTime is monotonic, so wall-clock changes do not shorten or stretch the wait.
     */
    private fun now() = System.nanoTime() / 1_000_000
}
