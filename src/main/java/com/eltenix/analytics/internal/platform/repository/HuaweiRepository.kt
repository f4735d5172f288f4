/*
 * Reads the Huawei advertising id and its tracking-limit flag straight from global settings on
 * each getToken call, with nothing cached.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import android.provider.Settings
import com.eltenix.analytics.internal.platform.HuaweiTokenData

internal class HuaweiRepository(context: Context) {
    val tokenSource = HuaweiTokenSource(context)
}

/**
 * Huawei devices keep the advertising id (OAID) and its tracking limit in the global settings.
 */
internal class HuaweiTokenSource(private val context: Context) {
    fun getToken(): HuaweiTokenData {
        val resolver = context.contentResolver
        val oaid = Settings.Global.getString(resolver, "pps_oaid")
        // Any text other than a case-insensitive true reads as false, and an unset key stays null.
        val trackLimit = Settings.Global.getString(resolver, "pps_track_limit")?.toBoolean()
        // An error message is set only when the id is missing.
        return HuaweiTokenData(
            tokenId = oaid,
            isLimitAdTrackingEnabled = trackLimit,
            exception = if (oaid == null) "OAID is not available: pps_oaid is not set" else null
        )
    }
}
