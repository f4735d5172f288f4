package com.eltenix.analytics.external.analytics

/**
 * How a currency was accrued, each kind stored under its code.
 */
enum class DTDAccrualType(val code: Long) {
    /**
     * Codes are stored, and getAccrualType matches saved rows by them.
     */
    Earned(0),
    Bought(1)
}

/**
 * The accrual type stored under this code; throws NoSuchElementException for an unknown code.
 */
fun getAccrualType(code: Long): DTDAccrualType {
    return DTDAccrualType.values().first { it.code == code }
}
