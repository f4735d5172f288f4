package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel

/** A row of the peopleCards table: the stored json and the card parsed from it. */
internal data class PeopleCard(
    val id: Long,
    val userId: Long,
    val json: String,
    val card: Map<String, Any>,
    val changedKeys: List<String>,
    val updated: Boolean,
    val cleared: Boolean
) : DbModel
