package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.BackendUserData
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Remote config and A/B tests: gets the config and the user data from the backend, asks for an
 * offer when experiments suit the user, and lays the given group's values over the defaults.
 * Everything but getConfig runs on the incoming queue. The waits are in seconds.
 */
internal class AbTestModule(
    val appInfo: AppInfo,
    baseUrl: String,
    identifiers: Identifiers,
    private val defaultConfig: Map<String, Any>,
    configWait: Double,
    groupWait: Double
) : AbTestLogic {
    /**
     * Kept in declaration order because state is built from experimentsStore, which must already
     * be set.
     */
    val experimentsStore = ExperimentsStore()
    val state = AbTestState(experimentsStore)
    val markers = ExperimentMarkers()
    val tasks = AbTestTasks(configWait, groupWait)
    /**
     * Receives this before construction ends. AbTestBackend only stores it and uses it in later
     * calls.
     */
    val backend = AbTestBackend(this, baseUrl, identifiers)

    var remoteListener: DTDRemoteConfigListener? = null

    /** True from the moment an offer is awaited until it is resolved. */
    var offerRequired = false

    /**
     * Volatile because getConfig may read it off the incoming queue while the queue writes it.
     */
    @Volatile
    private var config: Map<String, Any> = defaultConfig
    private var pendingConfig: Map<String, Any>? = null
    private var started = false

    /** Keeps the newest profile; null leaves the kept one. */
    fun applyUserData(userData: BackendUserData?) {
        userData?.let { experimentsStore.userData = it }
    }

    /**
     * Checks the experiments against the user data and the event, null keeping the last event.
     * When some suit and no offer is awaited yet, the offer is asked for now, and the group wait
     * ends with a second check.
     */
    fun applyEvent(event: Event?) {
        event?.let { experimentsStore.event = it }
        // While an offer is awaited, further events update the stored event but send no second
        // request.
        if (experimentsStore.getSuitableExperiments().isNotEmpty() && !offerRequired) {
            tasks.activationTask.startTask()
            offerRequired = true
            // One check runs now and a second after holdUpTime, when the group wait ends.
            QueueManager.runIncoming(ExperimentCheckAction(this))
            QueueManager.runIncoming(tasks.activationTask.holdUpTime, ExperimentCheckAction(this))
        }
    }

    /**
     * The group's values laid over the defaults wait for applyConfig.
     */
    fun applyOffer(marker: ExperimentMarker) {
        val experiment = experimentsStore.experiments.find { it.experimentId == marker.id }
        // An unknown experiment id gives no group values, so the pending config equals the
        // defaults.
        val groupValues = experiment?.parameters.orEmpty()
            .filter { it.group == marker.group }
            .associate { it.name to it.value }
        // Group values override defaults with the same name. For example, defaults {button: grey,
        // title: Welcome} with group B {button: orange} give {button: orange, title: Welcome}.
        pendingConfig = defaultConfig + groupValues
        tasks.activationTask.stopTask()
        offerRequired = false
        remoteListener?.onChanged(DTDRemoteConfigChangeResult.Success, null)
    }

    override fun startActivity() {
        tasks.resume()
        // The config and user data are requested on the first start only. Later starts only resume
        // the tasks.
        if (!started) {
            started = true
            tasks.configTask.startTask()
            backend.requestConfig()
            backend.requestUserData()
        }
    }

    override fun stopActivity() {
        tasks.pause()
    }

    override fun getConfig(): Map<String, Any> {
        return config
    }

    override fun applyConfig() {
        // With no offer pending, the applied config is left as it is.
        pendingConfig?.let { config = it }
    }

    override fun resetConfig() {
        // Pending values are dropped too, so a later applyConfig can't bring back the offer's
        // values.
        markers.removeExperimentMarker()
        pendingConfig = null
        config = defaultConfig
        ClearStateAction(this).invoke()
    }

    companion object {
        /** Ends the wait for an offer and checks the experiments again. */
        fun restart(module: AbTestModule) {
            // The flag is cleared first, so the next applyEvent may ask for an offer again.
            module.offerRequired = false
            module.tasks.activationTask.stopTask()
            QueueManager.runIncoming(ResetStateAction(module))
        }
    }
}
