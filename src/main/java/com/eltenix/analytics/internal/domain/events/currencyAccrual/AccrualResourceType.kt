package com.eltenix.analytics.internal.domain.events.currencyAccrual

/**
 * The resource groups of a level, each stored under its code.
 */
internal enum class AccrualResourceType(val code: Long) {
    /**
     * Codes are stored with each resource. Keep them fixed if the entries are reordered.
     */
    Balance(0),
    Spent(1),
    Earned(2),
    Bought(3)
}
