/*
 * Checks that DefaultContentBuilder puts identifiers into headers and compresses the JSON body
 * with zstd. It also checks that a throwing compressor leaves the body as plain JSON with the
 * error recorded.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.datacompression.IDataCompressor
import com.eltenix.analytics.internal.datacompression.ZstdCompressor
import com.github.luben.zstd.Zstd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class DefaultContentBuilderTest {
    private val json = """{"code":"al","sessionId":1}"""
    /**
     * No previous user id is given, so that header must be left out.
     */
    private val ids = Identifiers(
        deviceId = "device-1", previousDeviceId = "device-0", userId = "user-1",
        eltenixId = 42, eltenixIdTimestamp = 1700000000000
    )

    @Test
    fun encodesIdHeadersAndCompressesTheJson() {
        val content = DefaultContentBuilder(ZstdCompressor()).build(json, ids)
        val headers = content.encodedHeaders

        // Text identifiers are Base64 in encodedHeaders, while the numeric EltenixId and its
        // timestamp stay plain.
        assertEquals("device-1", String(Base64.getDecoder().decode(headers["DeviceId"])))
        assertEquals("device-0", String(Base64.getDecoder().decode(headers["PreviousDeviceId"])))
        assertEquals("user-1", String(Base64.getDecoder().decode(headers["UserId"])))
        assertFalse(headers.containsKey("PreviousUserId"))
        assertEquals("42", headers["EltenixId"])
        assertEquals("1700000000000", headers["EltenixIdTimestamp"])
        // The headers map keeps the raw, unencoded values.
        assertEquals("device-1", content.headers["DeviceId"])

        val body = content.body
        assertNull(body.error)
        assertEquals("application/zstd", body.contentType)
        // The frame header stores the uncompressed length, which sizes the decompression buffer.
        val size = Zstd.getFrameContentSize(body.data).toInt()
        assertEquals(json, String(Zstd.decompress(body.data, size)))
    }

    @Test
    fun failedCompressionKeepsTheJsonAndTellsTheError() {
        // Throws rather than returning null, so the builder's exception path runs.
        val failing = object : IDataCompressor {
            override fun compressData(data: ByteArray, compressionLevel: Int): ByteArray? {
                throw IllegalStateException("no memory")
            }
        }
        val body = DefaultContentBuilder(failing).build(json, ids).body

        // On failure the original JSON is sent uncompressed, with the content type changed to
        // match.
        assertEquals("application/json", body.contentType)
        assertEquals(json, String(body.data))
        assertTrue(body.error!!.contains("no memory"))
    }
}
