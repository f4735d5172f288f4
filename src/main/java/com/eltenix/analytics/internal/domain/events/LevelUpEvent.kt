/*
 * Records reaching a new level in a session as an event with the code lu. It carries the current
 * balance, the resources spent, earned and bought, and optional progress entries. The json getter
 * passes each resource group to addBalance, so any group that is null or empty is left out, and it
 * writes progress as a string array only when the list is non-empty. toString lists the same
 * groups resource by resource. equals and hashCode cover every constructor field but not the
 * construction-time timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * level up event
 */
class LevelUpEvent(
    /** new level */
    val level: Int,
    /** session id */
    val sessionId: Long,
    /** current balance */
    val balance: ResourceAmounts?,
    /** spent resources */
    var spent: ResourceAmounts?,
    /** earned resources */
    var earned: ResourceAmounts?,
    /** bought resources */
    var bought: ResourceAmounts?,
    /** progress */
    val inProgress: List<String>?
) : Event {

    override val code = "lu"

    private val timestamp: Long = System.currentTimeMillis()

    override val json: String
        get() {
            val obj = JSONObject()
            obj.accumulate("code", code)
            obj.accumulate("timestamp", timestamp)
            obj.accumulate("level", level)
            // Example: a spent group whose resources map is empty adds no spent key, while a
            // balance with one entry becomes a nested object mapping that resource to its amount.
            addBalance("balance", balance, obj)
            addBalance("spent", spent, obj)
            addBalance("earned", earned, obj)
            addBalance("bought", bought, obj)
            obj.accumulate("sessionId", sessionId)
            // Progress strings go into the array in list order; a null or empty list leaves the
            // key out.
            if (inProgress != null && inProgress.isNotEmpty()) {
                val progressArray = JSONArray()
                for (progress in inProgress) {
                    progressArray.put(progress)
                }
                obj.accumulate("inProgress", progressArray)
            }
            return obj.toString()
        }

    /**
     * spent, earned and bought are var, so reassigning one changes hashCode and equality; an event
     * held in a hash-based collection should not have them reassigned.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        // Each resource group contributes the hash of its resources map, or 0 when the group is
        // null.
        result = 31 * result + (balance?.resources?.hashCode() ?: 0)
        result = 31 * result + (spent?.resources?.hashCode() ?: 0)
        result = 31 * result + (earned?.resources?.hashCode() ?: 0)
        result = 31 * result + (bought?.resources?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val description = StringBuffer()
        description.append("\n\t code: $code\n")
        description.append("\t timestamp: $timestamp\n")
        description.append("\t level: $level\n")
        description.append("\t sessionId: $sessionId\n")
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
        // The !! is needed because spent is a mutable property that Kotlin cannot smart-cast after
        // the null check; the same holds for earned and bought below.
        if (spent != null && !spent!!.resources.isEmpty()) {
            description.append("\t spent: ")
            description.append("\n")
            for ((resource, amount) in spent!!.resources) {
                description.append("\t\tresource: ").append(resource)
                description.append(" amount: ").append(amount)
                description.append(" ")
                description.append("\n")
            }
        }
        if (earned != null && !earned!!.resources.isEmpty()) {
            description.append("\t earned: ")
            description.append("\n")
            for ((resource, amount) in earned!!.resources) {
                description.append("\t\tresource: ").append(resource)
                description.append(" amount: ").append(amount)
                description.append(" ")
                description.append("\n")
            }
        }
        if (bought != null && !bought!!.resources.isEmpty()) {
            description.append("\t bought: ")
            description.append("\n")
            for ((resource, amount) in bought!!.resources) {
                description.append("\t\tresource: ").append(resource)
                description.append(" amount: ").append(amount)
                description.append(" ")
                description.append("\n")
            }
        }
        if (inProgress != null && inProgress.isNotEmpty()) {
            description.append("\t inProgress: $inProgress\n")
        }
        return description.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelUpEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (balance != other.balance) return false
        if (spent != other.spent) return false
        if (earned != other.earned) return false
        if (bought != other.bought) return false
        // A null progress list and an empty one are not equal here, even though json and toString
        // omit both alike.
        return inProgress == other.inProgress

    }

}
