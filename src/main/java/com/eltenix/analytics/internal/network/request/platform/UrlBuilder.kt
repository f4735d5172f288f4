package com.eltenix.analytics.internal.network.request.platform

import android.net.Uri
import java.net.URL

/**
 * Path segments and query parameters are kept as given and encoded when the URL is built.
 */
internal class UrlBuilder(private val baseUrl: String) : IUrlBuilder {
    private val pathSegments = mutableListOf<String>()
    /**
     * Parameters keep the order in which they were first set. Setting a key again replaces its
     * value in place.
     */
    private val queryParams = linkedMapOf<String, String>()

    fun appendPathSegment(segment: String) {
        pathSegments.add(segment)
    }

    fun setQueryParam(key: String, value: String) {
        queryParams[key] = value
    }

    override fun build(): URL {
        val builder = Uri.parse(baseUrl).buildUpon()
        pathSegments.forEach { builder.appendPath(it) }
        // appendQueryParameter encodes, so the key "app key" becomes app%20key.
        queryParams.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return URL(builder.build().toString())
    }
}
