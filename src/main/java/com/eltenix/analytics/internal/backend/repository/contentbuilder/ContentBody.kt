/*
 * A read-only view of a request body: its bytes, their MIME type and an optional error message.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

interface ContentBody {
    val data: ByteArray
    val contentType: String
    val error: String?
}
