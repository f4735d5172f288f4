package com.eltenix.analytics.internal.backend.repository

import org.json.JSONObject

/** The user's properties by name, as stored in a JSON object. */
internal data class UserProperties(val values: Map<String, Any>) {

    object Parser {
        fun parse(json: String): UserProperties {
            val properties = JSONObject(json)
            // Values keep their org.json types: a nested JSONObject, or JSONObject.NULL for a JSON
            // null. Text that isn't an object throws JSONException.
            return UserProperties(properties.keys().asSequence().associateWith { properties.get(it) })
        }
    }

    companion object {
        val parser = Parser
    }
}
