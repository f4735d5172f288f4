/*
 * Records one ad revenue payment in a session as an event with the code adrv. Its json getter
 * builds a fresh JSON object on every read, using a timestamp fixed when the object is created.
 * Progress entries are written only when the list is non-empty. toString renders the same fields
 * as tab-indented lines. Equality and hashing use the constructor fields plus source but not the
 * timestamp, so two events built at different moments with the same values are equal.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * ad revenue event
 */
class AdRevenueEvent(
    /** session id */
    val sessionId: Long,
    /** ad network */
    val network: String,
    /** revenue */
    val revenue: Double,
    /** placement */
    val placement: String?,
    /** ad unit */
    val adUnit: String?,
    /** progress */
    val inProgress: List<String>?
) : Event {
    private val source: String? = "sdk"
    override val code = "adrv"
    /**
     * Read once at construction, so repeated json or toString calls report the same time; it takes
     * no part in equals or hashCode.
     */
    private val timestamp: Long = System.currentTimeMillis()

    override val json: String
        get() {
            val obj = JSONObject()
            obj.accumulate("code", code)
            obj.accumulate("timestamp", timestamp)
            obj.accumulate("sessionId", sessionId)
            obj.accumulate("ad_network", network)
            // org.json rejects non-finite doubles, so a NaN or infinite revenue makes this getter
            // throw JSONException.
            obj.accumulate("revenue", revenue)
            obj.accumulate("source", source)
            obj.accumulate("placement", placement)
            obj.accumulate("ad_unit", adUnit)
            // An empty list is left out just like null, yet equals still treats a null list and an
            // empty list as different.
            if (inProgress != null && inProgress.isNotEmpty()) {
                val progressArray = JSONArray()
                for (progress in inProgress) {
                    progressArray.put(progress)
                }
                obj.accumulate("inProgress", progressArray)
            }
            return obj.toString()
        }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + network.hashCode()
        result = 31 * result + revenue.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (adUnit?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val description = StringBuffer("\n\t code: $code\n")
        description.append("\t timestamp: $timestamp\n")
        description.append("\t sessionId: $sessionId\n")
        description.append("\t ad_network: $network\n")
        description.append("\t revenue: $revenue\n")
        if (source != null) {
            description.append("\t source: $source\n")
        }
        if (placement != null) {
            description.append("\t placement: $placement\n")
        }
        if (adUnit != null) {
            description.append("\t ad_unit: $adUnit\n")
        }
        if (inProgress != null && inProgress.isNotEmpty()) {
            description.append("\t inProgress: $inProgress\n")
        }
        return description.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRevenueEvent) return false
        if (sessionId != other.sessionId) return false
        if (network != other.network) return false
        if (revenue != other.revenue) return false
        if (source != other.source) return false
        if (placement != other.placement) return false
        if (adUnit != other.adUnit) return false
        return inProgress == other.inProgress

    }

}
