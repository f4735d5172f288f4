/*
 * Collects path segments, query parameters, content and a request identifier, and then build
 * produces the IRequest to send.
 */
package com.eltenix.analytics.internal.network

import com.eltenix.analytics.internal.backend.repository.contentbuilder.RequestContent

internal interface IRequestBuilder {
    fun appendPathSegment(segment: String)
    fun setQueryParam(key: String, value: String)
    fun setContent(content: RequestContent)
    fun setRequestIdentifier(identifier: String)
    fun build(): IRequest
}
