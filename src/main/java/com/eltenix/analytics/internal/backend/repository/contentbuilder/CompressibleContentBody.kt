/*
 * Wraps a request body's bytes and content type so it can be turned into JSON and then compressed
 * in place, with each step returning the same instance for chaining. The first failure is stored
 * in error, and every later step then returns without doing anything, so callers check error once
 * at the end.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import com.eltenix.analytics.internal.datacompression.IDataCompressor

class CompressibleContentBody(
    private val dataCompressor: IDataCompressor,
    override var data: ByteArray,
    override var contentType: String
) : ContentBody {

    override var error: String? = null

    /**
     * Calls the compressor with level 4. On success the type becomes zstd and the data is
     * replaced. A thrown exception, including the one from a null result at !!, becomes the error
     * text with its message appended.
     */
    fun compress(): CompressibleContentBody {
        if (this.error != null) {
            return this
        }
        try {
            val compressedData =
                dataCompressor.compressData(this.data, 4)
            this.contentType = "application/zstd"
            this.data = compressedData!!
        } catch (e: Exception) {
            this.error = "Failed to compress JSON object"
            e.message?.let {
                this.error += ":\n\t${it}"
            }
        }
        return this
    }

    /**
     * Sets the JSON content type unless an earlier step has already failed.
     */
    fun markAsJson(): CompressibleContentBody {
        if (this.error != null) {
            return this
        }
        try {
            this.contentType = "application/json"
        } catch (e: Exception) {
            this.error = "Failed to encrypt JSON object"
            e.message?.let {
                this.error += ":\n\t${it}"
            }
        }
        return this
    }
}
