/*
 * The HTTP methods a request can use: GET or POST.
 */
package com.eltenix.analytics.internal.network.request

internal enum class RequestType {
    GET, POST
}
