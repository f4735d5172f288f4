package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.Parameter
import com.eltenix.analytics.internal.domain.DbModel
import org.json.JSONObject

/**
 * An experiment of the remote config: the values of each group, and the conditions a user must
 * meet to take part.
 */
internal data class AbTest(
    val id: Long,
    val projectId: Long,
    val experimentId: Long,
    val creationDate: Long,
    val updateDate: Long,
    val completionDate: Long,
    val isTesting: Boolean,
    val parameters: List<Parameter>,
    val conditions: Map<String, String>
) : DbModel {

    /** Runs until its completion date, in milliseconds. */
    val isActive: Boolean
        get() = completionDate > System.currentTimeMillis()

    companion object {
        /**
         * The required value of each user data property, as text, by the property's name; the
         * key "event" holds the code of the event required.
         */
        fun parseConditions(json: String): Map<String, String> {
            // optString gives a blank string for a missing key, and that parses as no conditions.
            val conditions = JSONObject(json.ifBlank { "{}" })
            // Values become text, e.g. true becomes "true", 5 becomes "5", and a nested object
            // becomes its JSON text.
            return conditions.keys().asSequence().associateWith { conditions.get(it).toString() }
        }
    }
}
