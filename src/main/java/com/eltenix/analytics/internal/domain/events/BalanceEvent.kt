/*
 * Captures a player's level and current resource balance in a session as an event with the code
 * cb. The json getter writes the code, a construction-time timestamp, the session id and the
 * level. It then hands the balance to addBalance, which adds a nested object of resource amounts
 * only when the balance is non-null and non-empty. equals and hashCode use the constructor fields
 * and leave out the timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * balance event
 */
class BalanceEvent(
    /** session id */
    val sessionId: Long,
    /** current balance */
    val balance: ResourceAmounts?,
    /** player level */
    val level: Int
) : Event {
    override val code = "cb"

    private val timestamp: Long = System.currentTimeMillis()

    override val json: String
        get() {
            val obj = JSONObject()
            obj.accumulate("code", code)
            obj.accumulate("timestamp", timestamp)
            obj.accumulate("sessionId", sessionId)
            obj.accumulate("level", level)
            addBalance("balance", balance, obj)
            return obj.toString()
        }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        // A null balance contributes 0; otherwise the hash of the resources map is folded in with
        // the usual multiply-by-31 step.
        result = 31 * result + (balance?.resources?.hashCode() ?: 0)
        result = 31 * result + level.hashCode()
        return result
    }

    override fun toString(): String {
        val description = StringBuffer("\n\t code: $code\n")
        description.append("\t timestamp: $timestamp\n")
        description.append("\t sessionId: $sessionId\n")
        description.append("\t level: $level\n")
        // Lists each resource and its amount on its own double-indented line; a null or empty
        // balance prints no balance section at all.
        if (balance != null && !balance.resources.isEmpty()) {
            description.append("\t balance: ")
            description.append("\n")
            for ((resource, amount) in balance.resources) {
                description.append("\t\tresource: ").append(resource)
                description.append(" amount: ").append(amount)
                description.append(" ")
                description.append("\n")
            }
        }
        return description.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BalanceEvent) return false
        if (sessionId != other.sessionId) return false
        if (balance != other.balance) return false
        return level == other.level

    }

}
