package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.DbModel

/** A row of the tutorialMarkEntry table: a tutorial step already reported. */
internal data class TutorialMarkEntry(
    val id: Long,
    val userId: Long,
    val step: Int
) : DbModel
