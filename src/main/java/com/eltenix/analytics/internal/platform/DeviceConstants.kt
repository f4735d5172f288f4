/*
 * Plain values for the device: identifiers, OS and language, maker and model, time zone offset,
 * user agent and type.
 */
package com.eltenix.analytics.internal.platform

internal data class DeviceConstants(
    val advertisingId: String?,
    val osVersion: String,
    val deviceId: String,
    val root: Boolean,
    val deviceLanguage: String,
    val mac: String,
    val manufacturer: String,
    val model: String,
    val deviceName: String,
    val platformName: String,
    val timeZoneOffset: Int,
    val customUserAgent: String,
    val deviceType: Int
)
