/*
 * Carries a push token for a session, whether the token is allowed, and a caller-supplied code and
 * timestamp. toString writes every field, and json builds one flat object. Equality and hashing
 * use all five constructor fields, so the same token sent with a different timestamp is a
 * different event.
 */
package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event

import org.json.JSONObject

internal class PushTokenEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val token: String,
    val isAllowed: Boolean
) : Event {

    /**
     * Unlike the other push events, sessionId is printed without a null check, so a missing
     * session shows as "null".
     */
    override fun toString(): String {
        val builder = StringBuffer()
            .append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")
            .append("\t sessionId: $sessionId\n")
            .append("\t token: $token\n")
            .append("\t isAllowed: $isAllowed\n")
        return builder.toString()
    }

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", "pt")
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("token", token)
            jsonObject.accumulate("isAllowed", isAllowed)
            return jsonObject.toString()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushTokenEvent) return false

        if (this.code != other.code) return false
        if (this.timestamp != other.timestamp) return false
        if (this.sessionId != other.sessionId) return false
        if (this.token != other.token) return false
        if (this.isAllowed != other.isAllowed) return false

        return true
    }

    /**
     * Combines every field that equals compares, so equal events hash alike; isAllowed adds 1 or 0
     * in the final step.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + token.hashCode()
        result = 31 * result + (if (isAllowed) 1 else 0)

        return result
    }
}
