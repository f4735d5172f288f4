/*
 * The screen density, width and height as plain values.
 */
package com.eltenix.analytics.internal.platform

internal data class DeviceResolution(
    val screenDpi: Int,
    val width: Double,
    val height: Double
)
