package com.eltenix.analytics.internal.utils

/**
 * A device with limited ad tracking reports an id of zeros and dashes, such as
 * 00000000-0000-0000-0000-000000000000.
 */
internal fun String.isInvalidAdvertisingId(): Boolean {
    // Dashes alone, such as "--", also count as invalid.
    return isBlank() || all { it == '0' || it == '-' }
}
