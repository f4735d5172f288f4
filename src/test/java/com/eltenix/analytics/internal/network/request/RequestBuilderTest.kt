/*
 * Sends real requests through RequestBuilder and UrlBuilder to a local HttpServer and checks what
 * arrives and which Response comes back. It covers the encoded URL, headers and zstd body of a
 * POST, an empty GET, and the outcomes for 422, 500 and a stopped server.
 */
package com.eltenix.analytics.internal.network.request

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.contentbuilder.DefaultContentBuilder
import com.eltenix.analytics.internal.datacompression.ZstdCompressor
import com.eltenix.analytics.internal.network.Response
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import com.github.luben.zstd.Zstd
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RequestBuilderTest {
    /**
     * Port 0 lets the system pick a free port, which baseUrl then reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val baseUrl = "http://127.0.0.1:${server.address.port}/"
    private var received: HttpExchange? = null
    private var receivedBody = ByteArray(0)

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun reply(code: Int, text: String) {
        server.createContext("/") { exchange ->
            received = exchange
            receivedBody = exchange.requestBody.readBytes()
            val bytes = text.toByteArray()
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun post(url: String = baseUrl): Response {
        val builder = RequestBuilder(RequestType.POST, UrlBuilder(url))
        builder.appendPathSegment("v2")
        builder.appendPathSegment("events")
        // The space and the ampersand check that query parts are percent-encoded rather than
        // passed raw.
        builder.setQueryParam("app key", "a&b")
        builder.setContent(DefaultContentBuilder(ZstdCompressor()).build("""{"code":"al"}""", Identifiers("device-1")))
        return builder.build().send()
    }

    @Test
    fun postArrivesWithItsUrlHeadersAndBody() {
        reply(200, """{"status":"ok"}""")

        val response = post()

        assertEquals(Response.ResponseResult("""{"status":"ok"}"""), response)
        val exchange = received!!
        assertEquals("POST", exchange.requestMethod)
        assertEquals("/v2/events", exchange.requestURI.path)
        assertEquals("app key=a&b", exchange.requestURI.query)
        // The raw query shows the encoding that the decoded query above hides.
        assertEquals("app%20key=a%26b", exchange.requestURI.rawQuery)
        assertEquals("application/zstd", exchange.requestHeaders.getFirst("Content-type"))
        // The identifier arrives Base64-encoded in its own header.
        assertEquals("ZGV2aWNlLTE=", exchange.requestHeaders.getFirst("DeviceId"))
        val size = Zstd.getFrameContentSize(receivedBody).toInt()
        assertEquals("""{"code":"al"}""", String(Zstd.decompress(receivedBody, size)))
    }

    @Test
    fun getSendsNoBody() {
        reply(202, "accepted")

        val response = RequestBuilder(RequestType.GET, UrlBuilder(baseUrl)).build().send()

        assertEquals(Response.ResponseResult("accepted"), response)
        assertEquals("GET", received!!.requestMethod)
        // No request bytes reach the server for a GET.
        assertEquals(0, receivedBody.size)
    }

    @Test
    fun errorCodesAndAClosedPortGiveTheirResponses() {
        reply(422, "")
        // A 422 maps to DoNotRetryIdentification rather than a general error.
        assertEquals(Response.DoNotRetryIdentification(422), post())

        // HttpServer refuses a second context on the same path, so the old handler is removed
        // first.
        server.removeContext("/")
        reply(500, "")
        // The message is the reason phrase the server sends with a 500.
        assertEquals(Response.ResponseError(500, "Internal Server Error"), post())

        server.stop(0)
        // With nothing listening, the connection failure surfaces as a data read error.
        assertTrue(post() is Response.ResponseDataReadError)
    }
}
