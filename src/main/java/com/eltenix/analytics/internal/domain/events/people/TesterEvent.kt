/*
 * Models an event saying whether a session's user is a tester at a given level. It has a short
 * fixed code, a timestamp taken at creation, a tab-indented debug dump and a flat JSON string
 * built from the same fields. Equality and hashing use sessionId, level and tester only.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event

import org.json.JSONObject

internal class TesterEvent(val sessionId: Long, val level : Int, val tester : Boolean) : Event {

    override val code: String
        get() {
            return "tstr"
        }

    /**
     * Set when the object is built rather than passed in, and left out of equals and hashCode, so
     * two events that differ only here are equal.
     */
    val timestamp : Long = System.currentTimeMillis()

    override fun toString(): String {
        val builder = StringBuffer()
            .append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")
            .append("\t sessionId: $sessionId\n")
            .append("\t level: $level\n")
            .append("\t tester: $tester\n")

        return builder.toString()
    }

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("tester", tester)
            return jsonObject.toString()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TesterEvent) return false

        if (this.sessionId != other.sessionId) return false
        if (this.level != other.level) return false
        if (this.tester != other.tester) return false

        return true
    }

    /**
     * Folds the compared fields with the 31 multiplier; for sessionId 5, level 2, tester true it
     * gives 5, then 31*5+2=157, then 31*157+1=4868.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + level.hashCode()
        result = 31 * result + (if (tester) 1 else 0)
        return result
    }
}
