package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * Each resource name becomes a key, with its amount as the value.
 */
internal fun ResourceAmounts.getJson(): JSONObject {
    val obj = JSONObject()
    for ((key, value) in resources) {
        obj.accumulate(key, value)
    }
    return obj
}

// Adds the amounts under the given name, skipping null or empty ones
internal fun addBalance(name: String, amounts: ResourceAmounts?, parentJson: JSONObject) {
    if (amounts != null) {
        val json = amounts.getJson()
        // This skips amounts with no resources, so the parent never gets an empty object.
        if (json.length() > 0) {
            parentJson.accumulate(name, json)
        }
    }
}
