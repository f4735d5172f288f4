package com.eltenix.analytics.internal.utils

import org.json.JSONException
import org.json.JSONObject

internal object JsonPretty {
    /**
     * Indents a JSON object for the log; any other text is returned unchanged.
     */
    fun toPrettyJson(json: String): String {
        return try {
            // A JSON array also fails here and is returned unchanged.
            JSONObject(json).toString(4)
        } catch (e: JSONException) {
            json
        }
    }
}
