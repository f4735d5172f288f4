/*
 * Value holder for a progression location: a name plus an optional source and difficulty.
 * Equality, hashing and a compact toString all use those three fields, and the timestamp set at
 * construction takes part in none of them.
 */
package com.eltenix.analytics.internal.domain.events.progressionEvent

internal class ProgressionLocation(
    val name: String,
    val source: String?,
    val difficulty: Int?
) {
    val timestamp: Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ProgressionLocation) return false

        if (this.name != other.name) return false

        if (this.source != other.source) return false

        if (this.difficulty != other.difficulty) return false

        return true
    }

    /**
     * A null source or difficulty adds 0, so a location with only a name hashes to 961 times
     * name.hashCode().
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (difficulty?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "Location(name=$name, source=$source, difficulty=$difficulty)"
    }
}
