/*
 * A single-method factory that combines a JSON payload and identifiers into request content.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import com.eltenix.analytics.internal.backend.Identifiers

interface RequestContentBuilder {
    fun build(json: String, ids: Identifiers): RequestContent
}
