package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.domain.DbModel

/** A row of the currencyAccrualResources table. */
internal data class CurrencyAccrual(
    val id: Long,
    val userId: Long,
    val type: DTDAccrualType,
    val name: String,
    val amount: Long,
    val source: String,
    val timestamp: Long
) : DbModel
