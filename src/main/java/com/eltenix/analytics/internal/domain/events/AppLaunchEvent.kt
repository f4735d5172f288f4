/*
 * Marks an app launch within a session as an event with the code al, which the json getter writes
 * out together with a creation-time timestamp and the session id.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * app launch event
 * @param sessionId session id
 */
class AppLaunchEvent(private val sessionId: Long) : Event {

    override val code = "al"

    private val timestamp: Long = System.currentTimeMillis()
    override val json: String
        get() {
            val obj = JSONObject()
            obj.accumulate("code", code)
            obj.accumulate("timestamp", timestamp)
            obj.accumulate("sessionId", sessionId)
            return obj.toString()
        }

    override fun toString(): String {
        val description = StringBuffer("\n\t code: $code\n")
        description.append("\t timestamp: $timestamp\n")
        description.append("\t sessionId: $sessionId\n")
        return description.toString()
    }

    /**
     * Only the session id decides equality, so two launch events from one session are equal even
     * when created at different times; hashCode hashes the same id to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppLaunchEvent) return false
        return sessionId == other.sessionId
    }

    override fun hashCode(): Int {
        return sessionId.hashCode()
    }

}
