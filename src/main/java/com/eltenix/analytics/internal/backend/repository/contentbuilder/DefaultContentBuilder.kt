/*
 * Builds request content from a JSON string and an Identifiers value by turning the identifiers
 * into request headers. DeviceId is always set. Each other identifier becomes a header only when
 * it is non-null, and non-string values are converted with toString. The header map holds raw
 * values, and JsonRequestContent base64-encodes the id headers later, when encodedHeaders is read.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.datacompression.IDataCompressor

internal class DefaultContentBuilder(
    private val dataCompressor: IDataCompressor
) : RequestContentBuilder {

    override fun build(json: String, ids: Identifiers): RequestContent {
        val headers = mutableMapOf<String, String>()
        headers["DeviceId"] = ids.deviceId
        ids.previousDeviceId?.let {
            headers["PreviousDeviceId"] = it
        }
        ids.userId?.let {
            headers["UserId"] = it
        }
        ids.previousUserId?.let {
            headers["PreviousUserId"] = it
        }
        ids.eltenixId?.let {
            headers["EltenixId"] = it.toString()
        }
        ids.crossPlatformEltenixId?.let {
            headers["CrossPlatformEltenixId"] = it.toString()
        }
        ids.eltenixIdTimestamp?.let {
            headers["EltenixIdTimestamp"] = it.toString()
        }
        // This marker is always added, even though the values in this map are still raw at this
        // point.
        headers["X-Id-Encoding"] = "base64"

        return JsonRequestContent(
            json,
            headers,
            dataCompressor
        )
    }
}
