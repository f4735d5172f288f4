/*
 * Sends the config, user data and offers requests through one helper. The helper appends a path
 * segment to the base URL and builds the body with DefaultContentBuilder from the JSON and the
 * identifiers. Each request blocks until a response exists, and a successful reply is parsed on
 * the calling thread. The parsed reply is then queued on the incoming queue as the action that
 * hands it to the module. A malformed reply throws JSONException out of the request method.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.backend.repository.RemoteConfigData
import com.eltenix.analytics.internal.backend.repository.UserProfile
import com.eltenix.analytics.internal.backend.repository.contentbuilder.DefaultContentBuilder
import com.eltenix.analytics.internal.backend.repository.json.JsonParameterParser
import com.eltenix.analytics.internal.datacompression.ZstdCompressor
import com.eltenix.analytics.internal.domain.events.abTests.AbTest
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.Response
import com.eltenix.analytics.internal.network.request.RequestBuilder
import com.eltenix.analytics.internal.network.request.RequestType
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import com.eltenix.analytics.internal.queue.QueueManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * The A/B test requests to the backend. Each reply is queued as the action that handles it; a
 * failed request is only logged.
 */
internal class AbTestBackend(
    private val module: AbTestModule,
    private val baseUrl: String,
    private val identifiers: Identifiers
) {
    /**
     * One builder, with its ZstdCompressor, is shared by all requests.
     */
    private val contentBuilder = DefaultContentBuilder(ZstdCompressor())

    fun requestConfig() {
        send(RequestType.GET, "config", "{}") {
            // The config is parsed before queuing, so ConfigReceiveAction gets finished AbTest
            // models.
            QueueManager.runIncoming(ConfigReceiveAction(module, parseConfig(JSONObject(it))))
        }
    }

    fun requestUserData() {
        send(RequestType.POST, "userdata", "{}") {
            val userData = parseUserProfile(JSONObject(it))
            // The profile is parsed here; only the UserDataAction call is deferred to the queue.
            QueueManager.runIncoming { UserDataAction(module).invoke(userData) }
        }
    }

    /** Asks for a group in one of the suitable experiments; an empty list of offers declines. */
    fun receiveAbBackendOffers() {
        // The ids are read once, then both sent in the body and kept in SuitableExperiments, so
        // OfferResolver sees the same list the backend was asked about.
        val ids = module.experimentsStore.getSuitableExperiments()
        // For ids [1, 4] the body is {"experiments":[1,4]}.
        val json = JSONObject().put("experiments", JSONArray(ids)).toString()
        send(RequestType.POST, "offers", json) {
            val offers = JSONObject(it).getJSONArray("offers")
            // Each offer must carry id and group, or getLong or getString throws JSONException.
            val involved = (0 until offers.length()).map { index ->
                val offer = offers.getJSONObject(index)
                InvolvedExperiment(offer.getLong("id"), offer.getString("group"))
            }
            QueueManager.runIncoming(OfferResolver(involved, module, SuitableExperiments(ids)))
        }
    }

    private fun send(type: RequestType, segment: String, json: String, onResult: (String) -> Unit) {
        val builder = RequestBuilder(type, UrlBuilder(baseUrl))
        builder.appendPathSegment(segment)
        builder.setContent(contentBuilder.build(json, identifiers))
        // onResult runs only for a ResponseResult, given its body text; every other response ends
        // here.
        when (val response = builder.build().send()) {
            is Response.ResponseResult -> onResult(response.result)
            else -> Logger.error("[A/B-Test Module] Request $segment failed: $response")
        }
    }

    /**
     * A missing conditions key makes optString return an empty string, which parseConditions turns
     * into an empty map, so the experiment has no conditions.
     */
    private fun parseConfig(json: JSONObject): RemoteConfigData {
        val experiments = json.getJSONArray("experiments")
        // Experiments keep array order; a missing timestamp or experiments key throws
        // JSONException.
        return RemoteConfigData(json.getLong("timestamp"), (0 until experiments.length()).map {
            val experiment = experiments.getJSONObject(it)
            val experimentId = experiment.getLong("experimentId")
            // Both id and experimentId take the backend's experimentId, and projectId is fixed at
            // 0.
            AbTest(
                id = experimentId,
                projectId = 0,
                experimentId = experimentId,
                creationDate = experiment.getLong("creationDate"),
                updateDate = experiment.getLong("updateDate"),
                completionDate = experiment.getLong("completionDate"),
                isTesting = experiment.getBoolean("isTesting"),
                parameters = JsonParameterParser().parse(experiment.getJSONArray("parameters")),
                conditions = AbTest.parseConditions(experiment.optString("conditions"))
            )
        })
    }

    /**
     * Each profile field is null when its key is absent or holds JSON null; otherwise the matching
     * typed getter reads it, and a value that getter cannot convert throws JSONException.
     */
    private fun parseUserProfile(json: JSONObject) = UserProfile(
        created = json.value("created", json::getLong),
        isNewUser = json.value("isNewUser", json::getBoolean),
        firstVersion = json.value("firstVersion", json::getString),
        payingCapacity = json.value("payingCapacity", json::getLong),
        paymentsCount = json.value("paymentsCount", json::getLong),
        paymentsSum = json.value("paymentsSum", json::getDouble),
        subscriptionPaymentsCount = json.value("subscriptionPaymentsCount", json::getLong),
        subscriptionPaymentsSum = json.value("subscriptionPaymentsSum", json::getDouble),
        subscriptionStatus = json.value("subscriptionStatus", json::getLong),
        channel = json.value("channel", json::getLong),
        campaign = json.value("campaign", json::getLong)
    )

    private fun <T> JSONObject.value(name: String, read: (String) -> T): T? {
        return if (isNull(name)) null else read(name)
    }
}
