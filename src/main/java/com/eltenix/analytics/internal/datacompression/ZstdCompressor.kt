/*
 * Compresses bytes through the zstd library at the compression level the caller passes.
 */
package com.eltenix.analytics.internal.datacompression

import com.github.luben.zstd.Zstd

internal class ZstdCompressor : IDataCompressor {
    override fun compressData(data: ByteArray, compressionLevel: Int): ByteArray {
        return Zstd.compress(data, compressionLevel)
    }

}
