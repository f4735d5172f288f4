/*
 * Runs AbTestManager end to end against BackendStandIn, which serves the config text written to
 * configFile. Each test starts a module and attaches it to the application's lifecycle. It then
 * reads the listener's callbacks in order from a blocking queue, so a missing callback shows up as
 * a null after a timeout.
 */
package com.eltenix.analytics.internal.modues.abtest

import android.app.Activity
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.stubs.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AbTestManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val configFile by lazy { folder.newFile("config.json") }
    private val backend by lazy { BackendStandIn(configFile) }
    private val defaults = mapOf<String, Any>("color" to "blue", "size" to 1)
    /**
     * Callbacks may arrive on another thread, and the blocking queue hands them to the test in
     * order.
     */
    private val calls = LinkedBlockingQueue<String>()
    /**
     * Runs inside onReceived before the call is recorded, which lets a test rewrite configFile
     * before the next result is queued.
     */
    private var onReceived: () -> Unit = {}

    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) {
            onReceived()
            calls.put("received $result")
        }

        override fun onChanged(result: DTDRemoteConfigChangeResult, error: Exception?) {
            calls.put("changed $result")
        }
    }

    @After
    fun stopBackend() {
        backend.close()
    }

    private fun config(vararg experiments: String) = """{"timestamp": 1, "experiments": [${experiments.joinToString()}]}"""

    /**
     * By default the experiment ends a day after now, so it is still running.
     */
    private fun experiment(completionDate: Long = System.currentTimeMillis() + 86_400_000) = """{
        "experimentId": 7, "creationDate": 0, "updateDate": 0, "completionDate": $completionDate, "isTesting": false,
        "parameters": [{"group": "A", "name": "color", "value": "red"}], "conditions": {"isNewUser": true}}"""

    private fun start(config: String, groupWait: Double = 10.0): AbTestManager {
        configFile.writeText(config)
        // A random device id makes each run a new identity to the backend.
        val module = AbTestModule(
            AppInfo(AppInfo.AppData("1.0")), backend.baseUrl, Identifiers("device-${UUID.randomUUID()}"),
            defaults, 5.0, groupWait
        )
        module.remoteListener = listener
        val manager = AbTestManager()
        manager.attach(module, LifecycleRepository(RuntimeEnvironment.getApplication()))
        // Setting up an activity after attach moves the app through the activity lifecycle, which
        // the attached lifecycle repository can observe.
        Robolectric.buildActivity(Activity::class.java).setup()
        return manager
    }

    private fun nextCall(seconds: Long = 10) = calls.poll(seconds, TimeUnit.SECONDS)

    private fun waitForQueue() {
        val done = CountDownLatch(1)
        // QueueManager runs its tasks one at a time and in order, so every task queued earlier
        // without a delay has finished by now.
        QueueManager.runIncoming { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
    }

    @Test
    fun offeredGroupIsAppliedAndReset() {
        val manager = start(config(experiment()))

        assertEquals("received Success", nextCall())
        assertEquals("changed Success", nextCall())
        // The received group is not used until applyConfig is called.
        assertEquals(defaults, manager.getConfig())
        manager.applyConfig()
        waitForQueue()
        // Group A's color replaces the default, while size keeps its default of 1.
        assertEquals(mapOf("color" to "red", "size" to 1), manager.getConfig())

        manager.resetConfig()
        waitForQueue()
        assertEquals(defaults, manager.getConfig())
    }

    @Test
    fun configWithoutExperimentsAsksForNoOffer() {
        start(config())

        assertEquals("received Empty", nextCall())
        assertNull(nextCall(1))
    }

    @Test
    fun declinedExperimentIsNotOfferedAgain() {
        // The backend ends the experiment after the config was sent, so it declines the offer.
        onReceived = { configFile.writeText(config(experiment(completionDate = 0))) }
        val manager = start(config(experiment()))

        assertEquals("received Success", nextCall())
        // The declined offer reports Failure once, and the defaults stay in force.
        assertEquals("changed Failure", nextCall())
        assertNull(nextCall(1))
        assertEquals(defaults, manager.getConfig())
    }

    @Test
    fun groupWaitEndingBeforeAnOfferFailsOnce() {
        // A HoldUpTask of 0 seconds is never valid, since an elapsed 0 is not below 0 times 1000,
        // so the group wait ends at once and Failure comes once.
        start(config(experiment()), groupWait = 0.0)

        assertEquals("received Success", nextCall())
        assertEquals("changed Failure", nextCall())
        assertNull(nextCall(1))
    }

    @Test
    fun callsBeforeAttachFindNoLogic() {
        val manager = AbTestManager()

        // Without attached logic, getConfig gives an empty map rather than the defaults.
        assertEquals(emptyMap<String, Any>(), manager.getConfig())
        manager.applyConfig()
        // Lets any work that applyConfig queued run before the logs are read.
        waitForQueue()
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("applyConfig") && it.msg.contains("not initialized") })
    }
}
