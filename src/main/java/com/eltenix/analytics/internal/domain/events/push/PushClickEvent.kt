/*
 * Represents a tap on a push notification, with a caller-supplied code and timestamp, the push id,
 * and an optional session, button and in-progress value. toString and json follow the same
 * pattern: required fields are always written, and each optional field only when present.
 * inProgress is also skipped when empty. Equality and hashing cover all six constructor fields,
 * timestamp included.
 */
package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event

import org.json.JSONArray
import org.json.JSONObject

internal class PushClickEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val pushId: Int,
    val button: String?,
    val inProgress: String?
) : Event {
    override fun toString(): String {
        val builder = StringBuffer()
            .append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")

        // A null session leaves the line out entirely rather than printing "null".
        if (sessionId != null) {
            builder.append("\t sessionId: $sessionId\n")
        }
        builder.append("\t pushId: $pushId\n")

        if (button != null) {
            builder.append("\t button: $button\n")
        }
        // An empty inProgress is treated the same as null and omitted.
        if (inProgress != null && inProgress.isNotEmpty()) {
            builder.append("\t inProgress: $inProgress\n")
        }

        return builder.toString()
    }

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            if (sessionId != null) {
                jsonObject.accumulate("sessionId", sessionId)
            }
            jsonObject.accumulate("pushId", pushId)
            if (button != null) {
                jsonObject.accumulate("button", button)
            }
            // Uses the same guard as toString, so the JSON never carries an "inProgress" entry for
            // a null or empty value.
            if ((inProgress != null) && inProgress.isNotEmpty()) {
                val progressArray = JSONArray()
                for (element in inProgress) {
                    progressArray.put(element)
                }
                jsonObject.accumulate("inProgress", progressArray)
            }

            return jsonObject.toString()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushClickEvent) return false

        if (this.code != other.code) return false
        if (this.timestamp != other.timestamp) return false
        if (this.sessionId != other.sessionId) return false
        if (this.pushId != other.pushId) return false
        if (this.button != other.button) return false
        if (this.inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + pushId.hashCode()
        result = 31 * result + (button?.hashCode() ?: 0)
        // Null optionals add 0, which keeps hashCode in line with the null-aware comparisons in
        // equals.
        result = 31 * result + (inProgress?.hashCode() ?: 0)

        return result
    }
}
