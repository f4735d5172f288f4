package com.eltenix.analytics.internal.domain.events.people

import org.json.JSONObject
import org.json.JSONTokener

internal object PeopleCardMapper {
    /**
     * The card's properties by name. The column's default, an empty array, gives an empty card.
     */
    fun parse(json: String): Map<String, Any> {
        // Any top-level value that isn't an object, such as the default "[]", gives an empty card.
        // Malformed JSON throws.
        val card = JSONTokener(json).nextValue() as? JSONObject ?: return emptyMap()
        return card.keys().asSequence().associateWith { card.get(it) }
    }
}
