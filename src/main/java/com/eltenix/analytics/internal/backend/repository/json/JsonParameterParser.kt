package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.repository.Parameter
import org.json.JSONArray

internal class JsonParameterParser {
    /** Each element is an object with "group", "name" and "value". */
    fun parse(array: JSONArray): List<Parameter> {
        return (0 until array.length()).map {
            val parameter = array.getJSONObject(it)
            // value keeps its JSON type, such as string, number or boolean. A missing key throws
            // JSONException.
            Parameter(parameter.getString("group"), parameter.getString("name"), parameter.get("value"))
        }
    }
}
