/*
 * Exposes binary data store operations to JavaScript through WebView bridge methods, reporting
 * SegmentInteractor as its name. Each method forwards to BinaryDataStore and reports any exception
 * to ErrorAggregator instead of letting it reach the JavaScript caller.
 */
package io.dravoza.dna.core.binary

import android.webkit.JavascriptInterface

import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.js.PanamaInteractor

@DnaBean
internal class BinaryDataInteractor(
    private val binaryDataStore: BinaryDataStore,
    private val errorAggregator: ErrorAggregator
) : PanamaInteractor {
    override fun name(): String = "SegmentInteractor"

    @JavascriptInterface
    fun allocate(byteSize: Int): String {
        return try {
            binaryDataStore.allocate(byteSize)
        } catch (exception: Exception) {
            // On failure the caller gets the string "-1" instead of an id.
            errorAggregator.error(exception)
            "-1"
        }
    }

    @JavascriptInterface
    fun clearBinaryData(binaryDataId: String) {
        // Failures are only reported; the JavaScript caller gets no sign of them.
        try {
            binaryDataStore.recycle(binaryDataId)
        } catch (exception: Exception) {
            errorAggregator.error(exception)
        }
    }

    @JavascriptInterface
    fun mergeBinaryData(
        binaryDataIdSrc: String,
        binaryDataIdDest: String,
        segmentSize: Int
    ) {
        try {
            binaryDataStore.merge(binaryDataIdSrc, binaryDataIdDest, segmentSize)
        } catch (exception: Exception) {
            errorAggregator.error(exception)
        }
    }
}
