/*
 * The contract for a request payload: JSON text, raw and encoded headers, and a body.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

interface RequestContent {
    val headers: Map<String, String>
    val encodedHeaders: Map<String, String>
    val body: ContentBody
    val json: String

    fun isEmpty(): Boolean
}
