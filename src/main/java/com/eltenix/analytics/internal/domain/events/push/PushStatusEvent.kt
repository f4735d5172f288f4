/*
 * Reports a push notification's status by code for a push id, with a caller-supplied timestamp, an
 * optional session and optional in-progress text. The debug output and the JSON both write code,
 * timestamp and pushId every time. They add sessionId and inProgress only when present, and treat
 * an empty inProgress as absent. Equality and hashing cover all five constructor fields, including
 * timestamp.
 */
package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event

import org.json.JSONArray
import org.json.JSONObject

internal class PushStatusEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val pushId: Int,
    val inProgress: String?
) : Event {
    override fun toString(): String {
        val builder = StringBuffer()
            .append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")

        if (sessionId != null) {
            builder.append("\t sessionId: $sessionId\n")
        }
        builder.append("\t pushId: $pushId\n")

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
            // A null session means the key is not added at all.
            if (sessionId != null) {
                jsonObject.accumulate("sessionId", sessionId)
            }
            jsonObject.accumulate("pushId", pushId)
            // The empty check means no "inProgress" key is emitted for an empty string.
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
        if (other !is PushStatusEvent) return false

        if (this.code != other.code) return false
        if (this.timestamp != other.timestamp) return false
        if (this.sessionId != other.sessionId) return false
        if (this.pushId != other.pushId) return false
        if (this.inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + pushId.hashCode()
        // A null sessionId or inProgress contributes 0, matching the null-aware comparisons in
        // equals.
        result = 31 * result + (inProgress?.hashCode() ?: 0)

        return result
    }
}
