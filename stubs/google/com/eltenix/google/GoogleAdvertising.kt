/*
 * Stand-in for the maker's wrapper of Google's advertising id service, which no registry serves.
 * It answers from the device's settings: Settings.Secure "advertising_id" and "limit_ad_tracking".
 */
package com.eltenix.google

import android.content.Context
import android.provider.Settings

sealed class AdvertisingData {
    data class GoogleAdvertisingId(val token: String, val isLimitAdTrackingEnabled: Boolean) : AdvertisingData()
    data class ExceptionData(val message: String?) : AdvertisingData()
}

class GoogleAdvertising(private val context: Context) {
    val advertisingId: AdvertisingData
        get() {
            val resolver = context.contentResolver
            val token = Settings.Secure.getString(resolver, "advertising_id")
                ?: return AdvertisingData.ExceptionData("Advertising id is not available")
            val limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) == 1
            return AdvertisingData.GoogleAdvertisingId(token, limitAdTracking)
        }
}
