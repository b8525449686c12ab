/*
 * Wraps a URL and headers into a SegmentCall whose id is the URL's hash code as text, so equal
 * URLs get equal ids whatever the headers.
 */
package io.dravoza.dna.core.binary

import okhttp3.HttpUrl

internal class SegmentCallFactory(
    private val segmentHandler: SegmentHandler
) {

    fun newCall(url: HttpUrl, headers: Map<String, String>): SegmentCall {
        val segmentRequest = SegmentRequest(
            id = url.hashCode().toString(),
            url = url,
            headers = headers
        )

        return SegmentCall(segmentHandler, segmentRequest)
    }

}
