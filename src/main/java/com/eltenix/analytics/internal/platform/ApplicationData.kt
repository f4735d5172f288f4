/*
 * Plain values for the installed application, its version, installer and SDK version, compared by
 * value.
 */
package com.eltenix.analytics.internal.platform

internal data class ApplicationData(
    val versionName: String?,
    val versionPackage: String,
    val versionCode: Long,
    val installer: String?,
    val sdkVersion: String,
    val releaseType: Int,
    val platform: String
)
