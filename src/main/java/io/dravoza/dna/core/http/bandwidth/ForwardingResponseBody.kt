/*
 * Wraps a response body so reads pass through unchanged. When the source is closed, it reports the
 * body's declared content length and the time since startTime to the BandwidthMeter.
 */
package io.dravoza.dna.core.http.bandwidth

import io.dravoza.dna.core.utils.Clock
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

internal class ForwardingResponseBody(
    private val responseBody: ResponseBody,
    private val bandwidthMeter: BandwidthMeter,
    private val startTime: Long,
    private val clock: Clock
) : ResponseBody() {

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    /**
     * Lazy, so every source() call returns the same wrapper and closing it reports once per close.
     */
    private val bufferedSource: BufferedSource by lazy { Okio.buffer(responseBody.source().source()) }

    override fun source(): BufferedSource {
        return bufferedSource
    }

    private fun Source.source(): Source {
        return object : ForwardingSource(this) {
            override fun close() {
                super.close()
                // The byte count comes from contentLength(), not from bytes actually read.
                bandwidthMeter.onTransferEnd(responseBody.contentLength(), clock.currentTimeMillis() - startTime)
            }
        }
    }
}
