/*
 * Outcome data for a progression: a required success flag and an optional duration, difficulty and
 * source. It is compared field by field and hashed over the same four fields.
 */
package com.eltenix.analytics.internal.domain.events.progressionEvent

internal class ProgressionParameters(
    val success: Boolean,
    val duration: Int?,
    val difficulty: Int?,
    val source: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ProgressionParameters) return false

        if (this.success != other.success) return false
        if (this.duration != other.duration) return false
        if (this.difficulty != other.difficulty) return false
        if (this.source != other.source) return false

        return true
    }

    /**
     * Starts from 1 or 0 for success, and each null field adds 0. With success true, difficulty 3
     * and the rest null, this gives 31, then 31*31+3=964, then 964*31=29884.
     */
    override fun hashCode(): Int {
        var result = if (success) 1 else 0
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (difficulty?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "ProgressionParameter(success=$success, duration=$duration, difficulty=$difficulty, source=$source)"
    }
}
