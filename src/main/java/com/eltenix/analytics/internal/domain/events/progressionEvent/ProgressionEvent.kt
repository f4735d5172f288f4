/*
 * Describes one progression attempt in a session: a level, a name, outcome parameters and optional
 * spent and earned resource amounts. toString renders a tab-indented debug view that drops empty
 * balance sections. json builds a nested object with a "parameters" sub-object and adds the
 * balances through addBalance. Equality compares every constructor field but not the timestamp,
 * which is taken when the object is created.
 */
package com.eltenix.analytics.internal.domain.events.progressionEvent

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.ResourceAmounts
import com.eltenix.analytics.internal.domain.events.addBalance

import org.json.JSONObject

internal class ProgressionEvent(
    val sessionId: Long,
    val level : Int,
    val name: String,
    val parameters: ProgressionParameters,
    val spent: ResourceAmounts?,
    val earned: ResourceAmounts?
) : Event {
    override val code: String
        get() {
            return "pe"
        }

    /**
     * Wall-clock time at construction; it is not part of equals or hashCode, so events that differ
     * only in creation time compare equal.
     */
    val timestamp : Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressionEvent) return false

        if (this.sessionId != other.sessionId) return false
        if (this.level != other.level) return false
        if (this.name != other.name) return false
        if (this.parameters != other.parameters) return false
        if (this.spent != other.spent) return false
        if (this.earned != other.earned) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + level.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + parameters.hashCode()
        // A null spent or earned contributes 0 to the hash instead of failing on the missing
        // value.
        result = 31 * result + (spent?.resources?.hashCode() ?: 0)
        result = 31 * result + (earned?.resources?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        val builder = StringBuffer()
            .append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")
            .append("\t sessionId: $sessionId\n")
            .append("\t level: $level\n")
            .append("\t name: $name\n")

        // Both a null balance and one with no resources are left out, so the "spent:" header only
        // appears with at least one resource line under it.
        if (spent != null && spent.resources.isNotEmpty()) {
            builder.append("\t spent: \n")
            spent.resources.forEach {
                builder.append("\t\tresource: ${it.key} amount: ${it.value} \n")
            }
        }
        if (earned != null && earned.resources.isNotEmpty()) {
            builder.append("\t earned: \n")
            earned.resources.forEach {
                builder.append("\t\tresource: ${it.key} amount: ${it.value} \n")
            }
        }
        // The parameters section is always written; the success line is unconditional, while
        // duration, difficulty and source lines appear only when non-null.
        builder.append("\t parameters:\n")
        builder.append("\t\tsuccess: ${parameters.success} \n")
        parameters.duration?.let { builder.append("\t\tduration: $it \n") }
        parameters.difficulty?.let { builder.append("\t\tdifficulty: $it \n") }
        parameters.source?.let { builder.append("\t\tsource: $it \n") }

        return builder.toString()
    }

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("name", name)

            // Parameters go into their own object under the "parameters" key rather than being
            // flattened into the top level.
            val parametersJson = JSONObject()
            parametersJson.accumulate("success", parameters.success)
            parametersJson.accumulate("source", parameters.source)
            parametersJson.accumulate("difficulty", parameters.difficulty)
            // Only duration is guarded here; source and difficulty are handed to accumulate as
            // they are.
            parameters.duration?.let {
                parametersJson.accumulate("duration", it)
            }

            jsonObject.accumulate("parameters", parametersJson)

            // Spent is added before earned, each under its own key, after the parameters entry is
            // in place.
            addBalance("spent", spent, jsonObject)
            addBalance("earned", earned, jsonObject)

            return jsonObject.toString()
        }
}
