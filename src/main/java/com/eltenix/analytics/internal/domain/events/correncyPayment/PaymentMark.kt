package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel

/** A row of the paymentMarks table: an order already reported. */
internal data class PaymentMark(
    val id: Long,
    val projectId: Long,
    val orderId: String
) : DbModel
