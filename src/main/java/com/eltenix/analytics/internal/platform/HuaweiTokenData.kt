package com.eltenix.analytics.internal.platform

/**
 * The Huawei advertising id (OAID); exception tells why it could not be read.
 */
internal data class HuaweiTokenData(
    val tokenId: String?,
    val isLimitAdTrackingEnabled: Boolean?,
    val exception: String?
)
