/*
 * Anything that can produce the final java.net.URL for a request.
 */
package com.eltenix.analytics.internal.network.request.platform

import java.net.URL

internal interface IUrlBuilder {
    fun build(): URL
}
