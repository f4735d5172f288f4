/*
 * Sends one GET or POST over HttpURLConnection and maps the outcome to a Response. send() builds
 * the URL, opens and configures the connection, and for POST calls writeRequestBody, which writes
 * non-empty content and logs it through describeRequest. describeRequest reads the url field, so
 * it relies on send() having assigned it first. After connecting, the status code selects an error
 * Response, or for 200 and 202 readResponse turns the body into a ResponseResult; any exception
 * becomes ResponseDataReadError, and the finally block closes the matching stream and disconnects.
 */
package com.eltenix.analytics.internal.network.request.platform

import com.eltenix.analytics.internal.backend.repository.contentbuilder.RequestContent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequest
import com.eltenix.analytics.internal.network.Response
import com.eltenix.analytics.internal.network.Response.DoNotRetryIdentification
import com.eltenix.analytics.internal.network.Response.ResponseConnectionNull
import com.eltenix.analytics.internal.network.Response.ResponseDataReadError
import com.eltenix.analytics.internal.network.Response.ResponseError
import com.eltenix.analytics.internal.network.Response.ResponseInputNull
import com.eltenix.analytics.internal.network.Response.ResponseResult
import com.eltenix.analytics.internal.network.request.RequestType
import com.eltenix.analytics.internal.utils.JsonPretty
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal class HttpRequest(
    private val urlBuilder: IUrlBuilder,
    private val type: RequestType,
    private val requestContent: RequestContent,
    private val requestIdentifier: String
) : IRequest {

    /**
     * Writes nothing for empty content, so a POST with the placeholder content goes out with no
     * body. A body error is only logged, and the body's data is still written.
     */
    @Throws(IOException::class)
    private fun writeRequestBody(connection: HttpURLConnection, requestType: RequestType) {
        if (!requestContent.isEmpty()) {
            val body = requestContent.body
            body.error?.let {
                Logger.warning("$it Try sent raw json")
            }
            connection.setRequestProperty("Content-type", body.contentType)
            // Applied after Content-type, so an encoded header with that same key replaces the
            // value set just above.
            requestContent.encodedHeaders.forEach { (key: String, value: String) ->
                connection.setRequestProperty(key, value)
            }
            Logger.debug(
                describeRequest(
                    requestType,
                    requestContent,
                    body.contentType
                )
            )
            // Must be set before outputStream is requested, since HttpURLConnection refuses output
            // on a connection without it.
            connection.doOutput = true

            with(connection) {
                outputStream.write(body.data)
                outputStream.flush()
                outputStream.close()
            }
        }
    }

    /**
     * Assigned at the start of send(); reading it before then, as describeRequest does, would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var url: URL

    override fun send(): Response {
        var connection: HttpURLConnection? = null
        try {
            url = urlBuilder.build()
            connection = url.openConnection() as? HttpURLConnection
            // run is inline, so the return statements inside the when exit send() directly; a
            // connection that is not an HttpURLConnection gives ResponseConnectionNull.
            return connection?.run {
                // Values are milliseconds: 10 s to wait for data while reading and 60 s to
                // establish the connection.
                readTimeout = 10000
                connectTimeout = 60000
                if (type == RequestType.POST) {
                    requestMethod = "POST"
                    writeRequestBody(this, type)
                } else {
                    requestMethod = "GET"
                }
                connect()

                // 422 is checked first so it becomes DoNotRetryIdentification instead of a generic
                // error; every other code except 200 and 202, for example 204, gives
                // ResponseError.
                when {
                    responseCode == 422 -> return DoNotRetryIdentification(responseCode)
                    responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_ACCEPTED -> return ResponseError(responseCode = responseCode, responseMessage)
                }
                inputStream?.run {
                    readResponse(this)
                } ?: ResponseInputNull
            } ?: ResponseConnectionNull
        } catch (e: Exception) {
            // Covers failures from building the URL, connecting, writing the body or reading; only
            // the exception message is kept.
            connection?.disconnect()
            return ResponseDataReadError(e.message)
        } finally {
            // Runs on every path; codes of 400 or more close errorStream instead of inputStream,
            // and any failure while closing is ignored.
            connection?.run {
                try {
                    if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        inputStream?.close()
                    } else {
                        errorStream?.close()
                    }
                } catch (e: Exception) {
                    //try close stream
                }
                this.disconnect()
            }
        }
    }

    /**
     * Builds the multi-line debug text: each header as a tab-indented "key: value" line joined by
     * commas, the UUID line only when an identifier was given, and the content JSON
     * pretty-printed.
     */
    private fun describeRequest(
        requestType: RequestType,
        content: RequestContent,
        contentType: String
    ):String {
        val headers = content.headers.map { "\t\t${it.key}: ${it.value}" }.joinToString(
            separator = ",\n"
        )
        val encodeHeader = content.encodedHeaders.map { "\t\t${it.key}: ${it.value}" }.joinToString(
            separator = ",\n"
        )
        val identifier =
            if (requestIdentifier.isNotEmpty())  " Content UUID: $requestIdentifier\n" else ""
        return "[Network Module] \n" +
            " Method: ${requestType.name}\n" +
            " URL: $url\n" +
            " Content-type: $contentType\n" +
            " Headers: \n$headers\n" +
            " EncodedHeaders: \n$encodeHeader\n" +
            identifier +
            " Content: ${JsonPretty.toPrettyJson(content.json)}\n"
    }

    /**
     * Copies the stream in 4096-byte chunks into memory and decodes it as UTF-8, which is what
     * Kotlin's String(ByteArray) uses; an IOException becomes ResponseDataReadError.
     */
    private fun readResponse(stream: InputStream): Response {
        return try {
            val tmpBuf = ByteArray(4096)
            val buffer = ByteArrayOutputStream()
            var bytesRead: Int

            while (true) {
                bytesRead = stream.read(tmpBuf)
                // read returns -1 at end of stream; a 0 result is treated as the end too.
                if (bytesRead <= 0) {
                    break
                }
                buffer.write(tmpBuf, 0, bytesRead)
            }
            val data = buffer.toByteArray()
            ResponseResult(String(data))
        } catch (e: IOException) {
            ResponseDataReadError(e.message)
        }
    }
}
