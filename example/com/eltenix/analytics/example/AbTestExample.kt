/*
 * Runs the A/B test flow once under Robolectric. A config with one experiment is written to a temp
 * file, and the module is built on the BackendStandIn made from it and attached to AbTestManager.
 * An activity start then sets the requests going. The test waits first for the group to be given
 * or refused, then for applyConfig to reach the config.
 */
package com.eltenix.analytics.example

import android.app.Activity
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.modues.abtest.AbTestManager
import com.eltenix.analytics.internal.modues.abtest.AbTestModule
import com.eltenix.analytics.internal.modues.abtest.AppInfo
import com.eltenix.analytics.internal.platform.gateway.DeviceInfoGateway
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.platform.repository.RepositoryDI
import com.eltenix.analytics.stubs.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * An app with one A/B test: the backend stand-in gives the user a group of the experiment, and
 * the group's values replace the defaults once the config is applied.
 */
@RunWith(RobolectricTestRunner::class)
class AbTestExample {
    @Test
    fun run() {
        val configFile = File.createTempFile("config", ".json")
        // The completion date is now plus 86,400,000 ms (one day), so AbTest.isActive holds; the
        // conditions parse to {"isNewUser": "true"}.
        configFile.writeText("""{"timestamp": 1, "experiments": [{"experimentId": 1, "creationDate": 0,
            "updateDate": 0, "completionDate": ${System.currentTimeMillis() + 86_400_000}, "isTesting": false,
            "parameters": [{"group": "A", "name": "button", "value": "green"},
                           {"group": "B", "name": "button", "value": "orange"}],
            "conditions": {"isNewUser": true}}]}""")
        val application = RuntimeEnvironment.getApplication()
        val gateway = DeviceInfoGateway(RepositoryDI(application))

        BackendStandIn(configFile).use { backend ->
            val changed = CountDownLatch(1)
            // The defaults are {button: grey, title: Welcome}; if group B is given, the applied
            // config becomes {button: orange, title: Welcome}, because the group's values are laid
            // over the defaults.
            val module = AbTestModule(
                AppInfo(AppInfo.AppData(gateway.applicationData.value.versionName)),
                backend.baseUrl,
                Identifiers(gateway.deviceConstants.value.deviceId),
                mapOf("button" to "grey", "title" to "Welcome"),
                configWait = 5.0,
                groupWait = 10.0
            )
            module.remoteListener = object : DTDRemoteConfigListener {
                override fun onReceived(result: DTDRemoteConfigReceiveResult) {
                    println("Remote config received: $result")
                }

                override fun onChanged(result: DTDRemoteConfigChangeResult, error: Exception?) {
                    println("Remote config changed: $result ${error?.message ?: ""}")
                    // Lets the test thread past the first wait once a group is given or refused.
                    changed.countDown()
                }
            }
            val manager = AbTestManager()
            manager.attach(module, LifecycleRepository(application))
            println("Config before: ${manager.getConfig()}")

            // Starting the activity takes LifecycleRepository's count from 0 to 1, which reports
            // the foreground to its listeners.
            Robolectric.buildActivity(Activity::class.java).setup()
            // The await result is not checked, so after 30 seconds the run goes on either way.
            changed.await(30, TimeUnit.SECONDS)
            val applied = CountDownLatch(1)
            manager.applyConfig()
            // The countdown is queued on the incoming queue, where the module's work runs, so the
            // print below waits for it.
            QueueManager.runIncoming { applied.countDown() }
            applied.await(10, TimeUnit.SECONDS)
            println("Config applied: ${manager.getConfig()}")
        }
        println("Device constants: ${gateway.deviceConstants.value}")
    }
}
