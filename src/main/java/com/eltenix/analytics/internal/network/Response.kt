package com.eltenix.analytics.internal.network

/**
 * Outcome of one request: the reply text, or what went wrong.
 */
internal sealed class Response {
    data class ResponseResult(val result: String) : Response()
    /**
     * responseMessage is the HTTP reason phrase; for example, 500 gives "Internal Server Error".
     */
    data class ResponseError(val responseCode: Int, val responseMessage: String?) : Response()

    /** The server rejected the identification (422); sending the same request again is useless. */
    data class DoNotRetryIdentification(val responseCode: Int) : Response()
    /**
     * The reply could not be read, for example when the connection was refused.
     */
    data class ResponseDataReadError(val message: String?) : Response()
    object ResponseInputNull : Response()
    object ResponseConnectionNull : Response()
}
