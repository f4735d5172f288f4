/*
 * Holds the SDK's version string as a compile-time constant.
 */
package com.eltenix.analytics.internal.modues.analytics

internal object SdkInfo {
    const val version = "1.0.0"
}
