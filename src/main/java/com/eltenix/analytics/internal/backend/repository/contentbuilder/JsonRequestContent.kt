/*
 * Pairs a JSON payload with raw headers and, on each read, produces derived forms of them.
 * encodedHeaders base64-encodes the four id headers and leaves the rest unchanged. body builds a
 * new CompressibleContentBody each time, marked as JSON and then compressed, so reading it twice
 * compresses twice.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import android.util.Base64

import com.eltenix.analytics.internal.datacompression.IDataCompressor
import com.eltenix.analytics.internal.logger.Logger

import java.io.UnsupportedEncodingException

class JsonRequestContent(
    override val json: String,
    override val headers: Map<String, String>,
    private val dataCompressor: IDataCompressor
) : RequestContent {

    /**
     * Only these headers are encoded. EltenixId, the timestamp and X-Id-Encoding pass through
     * unchanged.
     */
    private val base64HeaderNames = listOf(
        "DeviceId",
        "PreviousDeviceId",
        "UserId",
        "PreviousUserId"
    )

    override fun isEmpty(): Boolean {
        return json.isEmpty()
    }

    override val encodedHeaders: Map<String, String>
        get() {
            val updatedContentHeaders = mutableMapOf<String, String>()
            for (header in headers) {
                val (name, value) = header
                updatedContentHeaders[name] =
                    if (base64HeaderNames.contains(name)) encode(value) ?: value.also {
                        Logger.error("Can't encode header to base64 string [$value]")
                    } else value
            }
            return updatedContentHeaders
        }

    override val body: ContentBody
        get() = CompressibleContentBody(
            dataCompressor = dataCompressor,
            data = json.toByteArray(),
            contentType = "application/json"
        ).markAsJson().compress()

    /**
     * Encodes the UTF-8 bytes of the string, so "abc" becomes "YWJj". Base64.DEFAULT wraps its
     * output with newlines, which are stripped so the result fits on one header line.
     */
    private fun encode(data: String): String? {
        return try {
            Base64.encodeToString(
                data.toByteArray(),
                Base64.DEFAULT
            ).replace("\n", "")
        } catch (e: UnsupportedEncodingException) {
            Logger.error("", e)
            null
        }
    }
}
