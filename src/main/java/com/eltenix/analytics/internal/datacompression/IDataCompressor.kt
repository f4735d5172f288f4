/*
 * Compresses bytes at a given level; the result may be null.
 */
package com.eltenix.analytics.internal.datacompression

interface IDataCompressor {
    fun compressData(data: ByteArray, compressionLevel: Int): ByteArray?
}
