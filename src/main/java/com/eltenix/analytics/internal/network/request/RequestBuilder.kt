/*
 * Accumulates the parts of one HTTP request and hands them to HttpRequest. Path segments and query
 * parameters go straight into the injected urlBuilder, while content and the identifier are held
 * here until build() is called. build() passes all four values, including the same urlBuilder
 * object, to a new HttpRequest, which turns the builder into a URL only when it is sent. Content
 * that is never set stays the shared empty placeholder, which HttpRequest recognises through
 * isEmpty() and sends no body for.
 */
package com.eltenix.analytics.internal.network.request

import com.eltenix.analytics.internal.backend.repository.contentbuilder.CompressibleContentBody
import com.eltenix.analytics.internal.backend.repository.contentbuilder.ContentBody
import com.eltenix.analytics.internal.backend.repository.contentbuilder.RequestContent
import com.eltenix.analytics.internal.datacompression.IDataCompressor
import com.eltenix.analytics.internal.network.IRequest
import com.eltenix.analytics.internal.network.IRequestBuilder
import com.eltenix.analytics.internal.network.request.platform.HttpRequest
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder

internal class RequestBuilder(
    private val type: RequestType,
    private val urlBuilder: UrlBuilder
) : IRequestBuilder {
    private var content: RequestContent = EMPTY_CONTENT
    /**
     * Empty by default; HttpRequest adds a Content UUID line to its debug log only when this is
     * non-empty.
     */
    private var requestIdentifier: String = ""

    override fun appendPathSegment(segment: String) {
        urlBuilder.appendPathSegment(segment)
    }

    override fun setQueryParam(key: String, value: String) {
        urlBuilder.setQueryParam(key, value)
    }

    override fun setContent(content: RequestContent) {
        this.content = content
    }

    override fun setRequestIdentifier(identifier: String) {
        requestIdentifier = identifier
    }

    /**
     * Each call returns a new HttpRequest, but they all hold this builder's urlBuilder, so later
     * appendPathSegment or setQueryParam calls reach the same builder that an earlier request
     * reads when it sends.
     */
    override fun build(): IRequest {
        return HttpRequest(
            urlBuilder,
            type,
            content,
            requestIdentifier
        )
    }

    /**
     * Placeholder content whose isEmpty() is always true, so writeRequestBody in HttpRequest skips
     * it; the other members give an empty body with a pass-through compressor, an empty
     * Content-type and "{}" as JSON.
     */
    private class EmptyContentHolder : RequestContent {

        private val compressor = NoOpCompressor()

        private class NoOpCompressor : IDataCompressor {
            override fun compressData(data: ByteArray, level: Int): ByteArray {
                return data
            }
        }

        override val headers: Map<String, String>
            get() {
                return mapOf("Content-type" to "")
            }

        override val encodedHeaders: Map<String, String>
            get() {
                return mapOf("Content-type" to "")
            }

        override val body: ContentBody
            get() {
                return CompressibleContentBody(
                    compressor,
                    ByteArray(0),
                    ""
                )
            }

        override val json: String
            get() {
                return "{}"
            }

        override fun isEmpty(): Boolean {
            return true
        }
    }

    private companion object {
        /**
         * One instance shared by every RequestBuilder as the default content.
         */
        val EMPTY_CONTENT = EmptyContentHolder()
    }
}
