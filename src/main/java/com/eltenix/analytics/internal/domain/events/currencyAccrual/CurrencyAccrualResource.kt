package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel

/** A row of the levelResource table: one resource of a level's group. */
internal data class CurrencyAccrualResource(
    val id: Long,
    val userId: Long,
    val resourceType: AccrualResourceType,
    val name: String,
    val amount: Long
) : DbModel
