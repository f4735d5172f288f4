/*
 * Device kinds for A/B tests, each kept under a number.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal enum class AbTestDeviceType(val value: Int) {
    Desktop(0),
    Mobile(1),
    Tablet(2),
    Television(3),
    Wearable(4),
    InTheBrowser(5)
}
