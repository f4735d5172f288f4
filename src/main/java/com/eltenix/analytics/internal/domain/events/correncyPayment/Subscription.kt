package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel

/** A row of the subscriptions table. */
internal data class Subscription(
    val id: Long,
    val projectId: Long,
    val alreadySendRestoreEvent: Boolean
) : DbModel
